/*
 * Maps raw backend or exception text to a fixed set of user-facing messages. Each entry carries a
 * display text and a list of marker substrings; matches checks whether any marker occurs in the
 * raw text ignoring case, and from returns the first entry in declaration order that matches, or
 * null. Because the first hit wins, entry order decides overlapping cases, and text holding
 * markers of two entries resolves to the earlier one.
 */
package cn.elnonia.app.workshop.common

enum class WorkshopBusinessError(
    val displayText: String,
    tokens: List<String>,
) {
    NO_DISPATCHABLE_INSTANCE(
        displayText = "当前没有空闲可执行云舱，请稍后重试或换一台",
        tokens = listOf(
            "NO_DISPATCHABLE_INSTANCE",
            "NO_DISPATCHABLE",
            "no dispatchable instance",
            "INSTANCE_BUSY",
            "TASK_INFLIGHT",
            "INFLIGHT_INSTANCE",
            "in flight",
            "当前不可派发",
            "正在执行",
            "设备忙",
        ),
    ),
    NODE_AGENT_NOT_READY(
        displayText = "云舱执行环境还没准备好，请稍后重试",
        tokens = listOf(
            "NODE_AGENT_NOT_READY",
            "AGENT_NOT_READY",
            "DEVICE_NOT_READY",
            "device not ready",
            "设备未就绪",
            "设备代理未就绪",
            "runtime not ready",
        ),
    ),
    /**
     * PAD_NOT_ and INSTANCE_NOT_ are prefixes, so any code that begins with them, whatever
     * follows, lands here unless an earlier entry matched first.
     */
    INSTANCE_UNAVAILABLE(
        displayText = "有云舱已解绑或不可用，请重新选择",
        tokens = listOf(
            "PAD_NOT_",
            "INSTANCE_NOT_",
            "PAD_EXPIRED",
            "INSTANCE_EXPIRED",
            "云机已过期",
            "云舱已过期",
        ),
    ),
    WORKFLOW_NOT_FOUND(
        displayText = "有模板已删除，请重新选择",
        tokens = listOf("WORKFLOW_NOT_FOUND", "WORKFLOW_DELETED", "模板不存在"),
    ),
    WORKFLOW_NOT_READY(
        displayText = "模板还未准备好，请稍后重试",
        tokens = listOf("WORKFLOW_NOT_READY", "DRAFT_NOT_READY", "模板未就绪"),
    ),
    WORKFLOW_IDS_REQUIRED(
        displayText = "请至少选择一个模板",
        tokens = listOf("WORKFLOW_IDS_REQUIRED", "WORKFLOW_ID_REQUIRED"),
    ),
    INSTANCE_IDS_REQUIRED(
        displayText = "请至少选择一台云舱",
        tokens = listOf("INSTANCE_IDS_REQUIRED", "INSTANCE_ID_REQUIRED"),
    ),
    CABIN_MISMATCH_WORKFLOW(
        displayText = "时序内模板必须属于同一云舱型号",
        tokens = listOf("INVALID_CABIN_MISMATCH_WORKFLOW"),
    ),
    CABIN_MISMATCH_INSTANCE(
        displayText = "选中云舱机型与模板不匹配",
        tokens = listOf("INVALID_CABIN_MISMATCH_INSTANCE"),
    ),
    TARGET_APP_NOT_INSTALLED(
        displayText = "云舱未安装所需应用，请先安装或更换云舱",
        tokens = listOf(
            "APP_NOT_INSTALLED",
            "TARGET_APP_NOT_INSTALLED",
            "未安装所需应用",
            "未安装运行",
        ),
    ),
    SCHEDULE_SINGLE_WORKFLOW(
        displayText = "定时执行只支持单个模板",
        tokens = listOf("SCHEDULED_MUST_SINGLE_WORKFLOW"),
    ),
    /**
     * Declared before SCHEDULE_TIME_REQUIRED, so raw ONCE_AT_REQUIRED_OR_IN_PAST, which also
     * contains that entry's ONCE_AT_REQUIRED marker, resolves here; swapping the two entries would
     * change the result.
     */
    SCHEDULE_TIME_IN_PAST(
        displayText = "定时时间必须晚于当前",
        tokens = listOf("SCHEDULED_AT_IN_PAST", "ONCE_AT_REQUIRED_OR_IN_PAST"),
    ),
    SCHEDULE_TIME_REQUIRED(
        displayText = "请选择启动时间",
        tokens = listOf("SCHEDULED_AT_REQUIRED", "FIRE_TIME_REQUIRED", "ONCE_AT_REQUIRED"),
    ),
    INVALID_SCHEDULE(
        displayText = "时间设置有误，请重新选择",
        tokens = listOf(
            "INVALID_FREQUENCY",
            "INVALID_CONFLICT_STRATEGY",
            "SCHEDULE_NEXT_FIRE_CANNOT_COMPUTE",
        ),
    ),
    NAME_TOO_LONG(
        displayText = "名称太长，请缩短后再保存",
        tokens = listOf("NAME_TOO_LONG"),
    ),
    DESCRIPTION_TOO_LONG(
        displayText = "简介不能超过 500 字",
        tokens = listOf("DESCRIPTION_TOO_LONG"),
    ),
    VERSION_CONFLICT(
        displayText = "模板已更新，请刷新后再试",
        tokens = listOf("OPTIMISTIC_LOCK_CONFLICT", "STALE_VERSION", "VERSION_CONFLICT"),
    ),
    FORBIDDEN(
        displayText = "暂无权限操作该内容",
        tokens = listOf("FORBIDDEN", "PERMISSION_DENIED", "ACCESS_DENIED"),
    ),
    LOGIN_EXPIRED(
        displayText = "登录态失效，请重新登录",
        tokens = listOf("TOKEN_EXPIRED", "UNAUTHORIZED", "LOGIN_EXPIRED", "AUTH_EXPIRED"),
    ),
    SCRIPT_ERROR(
        displayText = "脚本执行异常，请检查模板步骤后重试",
        tokens = listOf("SCRIPT_ERROR", "LUA_ERROR", "脚本异常", "脚本执行失败"),
    ),
    /**
     * The markers are lowercase but matching ignores case, so a message such as
     * java.net.SocketTimeoutException hits both timeout and sockettimeoutexception and resolves
     * here.
     */
    NETWORK_ERROR(
        displayText = "网络连接不稳定，请稍后重试",
        tokens = listOf(
            "timeout",
            "timed out",
            "connectexception",
            "sockettimeoutexception",
            "unknownhostexception",
        ),
    ),
    /**
     * Matched only as literal text, so HTTP 501, or a bare 500 without the HTTP prefix, does not
     * land here.
     */
    SERVER_ERROR(
        displayText = "服务暂时不可用，请稍后重试",
        tokens = listOf(
            "HTTP 500",
            "HTTP 502",
            "HTTP 503",
            "HTTP 504",
            "SERVER_ERROR",
            "INTERNAL_SERVER_ERROR",
        ),
    );

    /**
     * The constructor list is kept private; callers see only displayText, the entry name and
     * matches.
     */
    private val tokens: List<String> = tokens

    /**
     * An empty raw string matches nothing, since every marker is non-empty.
     */
    fun matches(raw: String): Boolean {
        return tokens.any { raw.contains(it, ignoreCase = true) }
    }

    companion object {
        /**
         * entries iterates in declaration order; null means that no marker of any entry occurs in
         * raw.
         */
        fun from(raw: String): WorkshopBusinessError? {
            return entries.firstOrNull { it.matches(raw) }
        }
    }
}
