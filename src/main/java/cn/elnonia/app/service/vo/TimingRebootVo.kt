/*
 * Request and response shapes for scheduled reboot tasks of cloud machines: create, update, list,
 * enable or disable, delete, and list a task's targets. A task is written with a structured
 * TimingRebootScheduleRule, but list and detail results return the rule as the string
 * scheduleRule, which the caller has to parse. Paged calls take pageNum and pageSize and answer
 * with records plus total.
 */
package cn.elnonia.app.service.vo

/**
 * 定时重启规则，以 JSON 字符串保存在任务的 scheduleRule 中。time 为 "HH:mm:ss"，
 * weekDays 为 1（周一）到 7（周日）；为空表示每天。
 */
data class TimingRebootScheduleRule(
    val time: String,
    val weekDays: List<Int>? = null,
)

/**
 * equipmentId is a Long here, while TimingRebootTargetVo returns it as a String, so code that
 * matches targets against results must convert one side.
 */
data class TimingRebootTarget(
    val equipmentId: Long,
)

/**
 * runType：2 每天，3 按星期。
 */
data class TimingRebootCreateRequest(
    val taskName: String? = null,
    val runType: Int? = null,
    val scheduleRules: TimingRebootScheduleRule? = null,
    val targets: List<TimingRebootTarget>? = null,
)

/**
 * Carries the same fields as the create request, plus the required taskId that picks the task to
 * change.
 */
data class TimingRebootUpdateRequest(
    val taskId: Long,
    val taskName: String? = null,
    val runType: Int? = null,
    val scheduleRules: TimingRebootScheduleRule? = null,
    val targets: List<TimingRebootTarget>? = null,
)

data class TimingRebootCreateResponse(
    val taskId: Long? = null,
    val nextFireTime: String? = null,
)

data class TimingRebootListRequest(
    val pageNum: Int,
    val pageSize: Int,
    val equipmentId: Long? = null,
)

/**
 * Built without arguments, records is an empty list and total is zero rather than null.
 */
data class TimingRebootListResponse(
    val records: List<TimingRebootTaskVo> = emptyList(),
    val total: Int = 0,
)

/**
 * 定时重启任务。scheduleType 2 为每天；enabled 1 为开启；nextFireTime 为 "yyyy-MM-dd HH:mm:ss"。
 */
data class TimingRebootTaskVo(
    val taskId: Long = 0,
    val taskName: String = "",
    val scheduleType: Int? = null,
    val scheduleRule: String? = null,
    val enabled: Int? = null,
    val nextFireTime: String? = null,
    val targetCount: Int? = null,
)

data class TimingRebootDetailVo(
    val taskId: Long = 0,
    val taskName: String? = null,
    val scheduleType: Int? = null,
    val scheduleRule: String? = null,
    val enabled: Int? = null,
    val targetCount: Int = 0,
)

/**
 * enabled uses the same values as TimingRebootTaskVo.enabled, where 1 means the task is on.
 */
data class TimingRebootToggleRequest(
    val taskId: Long,
    val enabled: Int,
)

data class TimingRebootToggleResponse(
    val taskId: Long? = null,
    val enabled: Int? = null,
    val nextFireTime: String? = null,
)

data class TimingRebootDeleteRequest(
    val taskId: Long,
)

data class TimingRebootTargetsRequest(
    val taskId: Long,
    val pageNum: Int,
    val pageSize: Int,
)

data class TimingRebootTargetsResponse(
    val records: List<TimingRebootTargetVo> = emptyList(),
    val total: Int = 0,
)

data class TimingRebootTargetVo(
    val equipmentId: String = "",
    val padName: String = "",
)

/**
 * 云机的下一次定时重启时间，没有任务时为空。
 */
data class TimingRebootNextFireVo(
    val taskId: Long? = null,
    val nextFireTime: String? = null,
)
