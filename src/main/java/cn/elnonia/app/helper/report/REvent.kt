/*
 * Defines the closed set of analytics report events the app can emit. Each nested class is one
 * event kind, and its constructor parameters are the fields sent with it. Because REvent is
 * sealed, a `when` over an REvent with no else branch must name every class here, so adding a
 * class forces those branches to be updated. Several events fill fields from global state through
 * default arguments: the last entry of PageRecorder.pages, the current UserManager.userInfo and
 * MainApplication.channelName. Kotlin evaluates those defaults each time an instance is built, so
 * they capture the state at construction, not whenever the event is later sent.
 */
package cn.elnonia.app.helper.report

import com.galtator.MainApplication
import com.galtator.user.UserManager

/**
 * Every event is a plain class, not a data class or object. Two instances with identical fields
 * are therefore not equal, and they print without their field values. Field-less events also
 * allocate a new instance each time they are reported.
 */
sealed interface REvent {

    // 跳转公共界面
    class ON_JUMP_COMMON(
        val fromPage: String? = PageRecorder.pages.lastOrNull(),
        val toPage: String?
    ) : REvent

    // 跳转创建界面
    class ON_JUMP_CREATE_VM(
        val fromPage: String? = PageRecorder.pages.lastOrNull(),
        val toPage: String?,
        val configId: String?
    ) : REvent

    // 跳转续费界面
    class ON_JUMP_RENEW(
        val fromPage: String? = PageRecorder.pages.lastOrNull(),
        val toPage: String?,
        val configId: String? = null,
        val goodId: String? = null
    ) : REvent

    // 跳转云机界面
    class ON_JUMP_RENDER(
        val podCode: String?,
        val fromPage: String? = PageRecorder.pages.lastOrNull(),
        val toPage: String?,
        val supplierName: String?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    /**
     * Has no fields; the class itself is the whole report.
     */
    class LAUNCHER_APP : REvent

    /**
     * label is non-null, so the caller must always supply it, unlike most fields in this
     * interface.
     */
    class PV_BUY(val label: String) : REvent

    /**
     * payInfo is a required non-null string; the event adds no other data to it.
     */
    class ON_EVENT_CREATE_PAY(val payInfo: String) : REvent

    /**
     * Carries the same payInfo field as ON_EVENT_CREATE_PAY and adds status; both strings are
     * required and non-null.
     */
    class ON_EVENT_RESULT_PAY(val payInfo: String, val status: String) : REvent

    /**
     * userId, userType and channel default to the current session. With no logged-in user,
     * UserManager.userInfo is null, so userId and userType become null rather than failing. The
     * defaulted parameters come before required ones such as podCode and code. Callers that rely
     * on the defaults must therefore pass the later fields by name. clientType defaults to "app",
     * but an explicit null overrides it.
     */
    class ON_EVENT_ENTER_POD(
        val userId: String? = UserManager.userInfo?.userId,
        val podCode: String?,
        val label: String?,
        val clientType: String? = "app",
        val code: Int?,
        val channel: String? = MainApplication.channelName,
        val userType: Int? = UserManager.userInfo?.userType?.toInt(),
        val supplierType: String?,
        val equipmentId: Int?
    ) : REvent

    /**
     * Has the same fields as ON_EVENT_ENTER_POD plus errmsg, which defaults to null. errmsg sits
     * between label and clientType. A positional argument list copied from ON_EVENT_ENTER_POD
     * would therefore shift every value after label.
     */
    class ON_EVENT_ENTER_POD_ERR(
        val userId: String? = UserManager.userInfo?.userId,
        val podCode: String?,
        val label: String?,
        val errmsg: String? = null,
        val clientType: String? = "app",
        val code: Int?,
        val channel: String? = MainApplication.channelName,
        val userType: Int? = UserManager.userInfo?.userType?.toInt(),
        val supplierType: String?,
        val equipmentId: Int?
    ) : REvent

    /**
     * reason has no default, so every exit report must state it, even as null. It sits between
     * code and channel in the positional order.
     */
    class ON_EVENT_EXIT_POD(
        val userId: String? = UserManager.userInfo?.userId,
        val podCode: String?,
        val label: String?,
        val clientType: String? = "app",
        val code: Int?,
        val reason: String?,
        val channel: String? = MainApplication.channelName,
        val userType: Int? = UserManager.userInfo?.userType?.toInt(),
        val supplierType: String?,
        val equipmentId: Int?
    ) : REvent

    /**
     * userId is a Long here, not a String as in the pod events. It is derived with toLongOrNull,
     * so "1024" becomes 1024L, while a non-numeric id such as "u1" or an empty string becomes null
     * instead of throwing. startTime, endTime and duration are independent fields: nothing here
     * checks that duration matches the gap between the two times.
     */
    class ON_EVENT_STREAM(
        val userId: Long? = UserManager.userInfo?.userId?.toLongOrNull(),
        val equipmentId: Int?,
        val padCode: String?,
        val configCode: String?,
        val supplierType: String?,
        val eventTime: String?,
        val streamId: String?,
        val streamType: String?,
        val startTime: String?,
        val endTime: String?,
        val duration: Long?,
        val endReason: String?,
        val clientType: String? = "app",
        val controlType: Int?
    ) : REvent

    /**
     * All four fields are nullable with no defaults, so each must be passed explicitly, even when
     * it does not apply.
     */
    class ON_CRASH(
        val crashType: Int?, // 0:Chrash, 1:Exception, 2:Anr
        val errorType: String?, // crashType为0,记录errorType,为1,记录errorType,为2无
        val errorMessage: String?,
        val errorStack: String?
    ) : REvent

    /**
     * page is non-null and required.
     */
    class ON_CLICK_USER_CODE_PAGE(val page: String) : REvent

    /**
     * The main-tab click events carry no fields; only the class tells which tab was tapped.
     */
    class ON_CLICK_MAIN_TAB_VM : REvent

    class ON_CLICK_MAIN_TAB_CREATE : REvent

    class ON_CLICK_MAIN_TAB_AGENCY : REvent

    class ON_CLICK_MAIN_TAB_MINE : REvent

    /**
     * The home-screen click events from here through ON_CLICK_HOME_ITEM_CREATE carry no fields.
     */
    class ON_CLICK_HOME_BATCH : REvent

    class ON_CLICK_HOME_SEARCH : REvent

    class ON_CLICK_HOME_SORT : REvent

    class ON_CLICK_HOME_VIEWSLOT : REvent

    class ON_CLICK_HOME_SORT_MANAGER : REvent

    class ON_CLICK_HOME_BANNER : REvent

    class ON_CLICK_HOME_VIEWSLOT_POPUP : REvent

    class ON_CLICK_HOME_ITEM_CREATE : REvent

    /**
     * viewSlotType is nullable and has no default, so callers must pass it even when it is
     * unknown.
     */
    class ON_CLICK_HOME_VIEWSLOT_TYPE(
        val viewSlotType: String?
    ) : REvent

    /**
     * Identifies a cloud machine by podCode, supplierType and equipmentId. The home item,
     * float-ball and stream-error events carry this same trio.
     */
    class ON_CLICK_HOME_IMAGE_VERSION(
        val podCode: String?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    /**
     * batchOpName is the only field and is nullable.
     */
    class ON_CLICK_HOME_BATCH_OP(
        val batchOpName: String?
    ) : REvent

    /**
     * Adds vmOpName to the machine trio, naming the operation chosen on a single home item.
     */
    class ON_CLICK_HOME_ITEM_OP(
        val podCode: String?,
        val vmOpName: String?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    /**
     * Carries only the machine trio, with no operation name.
     */
    class ON_CLICK_HOME_ITEM_ENTER(
        val podCode: String?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    /**
     * The mine-page click events from here through ON_CLICK_MINE_INVITE_CODE carry no fields.
     */
    class ON_CLICK_MINE_SPACE : REvent

    class ON_CLICK_MINE_MESSAGE : REvent

    class ON_CLICK_MINE_SETTINGS : REvent

    class ON_CLICK_MINE_INFO : REvent

    class ON_CLICK_MINE_CUSTOMER : REvent

    class ON_CLICK_MINE_PERMISSTION : REvent

    class ON_CLICK_MINE_CREATE : REvent

    class ON_CLICK_MINE_AGENCY : REvent

    class ON_CLICK_MINE_INVITE_CODE : REvent

    /**
     * goodId is an Int? here, whereas ON_JUMP_RENEW declares goodId as String?. Values are not
     * interchangeable between the two events without conversion.
     */
    class ON_CLICK_MINE_BEANS_CUSTOM_CHARGE(val goodId: Int?) : REvent

    /**
     * Same single Int? goodId as ON_CLICK_MINE_BEANS_CUSTOM_CHARGE.
     */
    class ON_CLICK_MINE_BEANS_CUSTOM_CHARGE_NOW(val goodId: Int?) : REvent

    /**
     * No fields.
     */
    class ON_CLICK_BEANS_HISTORY : REvent

    /**
     * goodName is nullable and required.
     */
    class ON_CLICK_BEANS_GOOD_CHOOSE(val goodName: String?) : REvent

    /**
     * Adds payWay to goodName; both must be passed, even as null.
     */
    class ON_CLICK_BEANS_GOOD_BUY(
        val goodName: String?,
        val payWay: String?
    ) : REvent

    /**
     * The mine-page click events from here through ON_CLICK_MINE_GRANT carry no fields.
     */
    class ON_CLICK_MINE_BEANS : REvent

    class ON_CLICK_MINE_ACTIVITY_CENTER : REvent

    class ON_CLICK_MINE_NET_SPEED : REvent

    class ON_CLICK_MINE_GROUP_MANAGER : REvent

    class ON_CLICK_MINE_GRANT : REvent

    /**
     * The space-center click events from here through ON_CLICK_SPACE_CENTER_DELETE carry no
     * fields.
     */
    class ON_CLICK_SPACE_CENTER : REvent

    class ON_CLICK_SPACE_CENTER_HISTORT : REvent

    class ON_CLICK_SPACE_CENTER_MENU : REvent

    class ON_CLICK_SPACE_CENTER_RENAME : REvent

    class ON_CLICK_SPACE_CENTER_RESTORE : REvent

    class ON_CLICK_SPACE_CENTER_DELETE : REvent

    /**
     * The space purchase events from here through ON_CLICK_SPACE_GOOD_BUY_LOW_BALANCE each carry
     * only goodName, so the class tells the purchase stage apart.
     */
    class ON_CLICK_SPACE_GOOD_CHOOSE(val goodName: String?) : REvent

    class ON_CLICK_SPACE_GOOD_BUY(val goodName: String?) : REvent

    class ON_CLICK_SPACE_GOOD_BUY_SUCCESS(val goodName: String?) : REvent

    class ON_CLICK_SPACE_GOOD_BUY_LOW_BALANCE(val goodName: String?) : REvent

    /**
     * The low-balance follow-up events, charge and cancel, carry no fields.
     */
    class ON_CLICK_SPACE_GOOD_BUY_BALANCE_CHARGE : REvent

    class ON_CLICK_SPACE_GOOD_BUY_BALANCE_CANCEL : REvent

    /**
     * uploadType is nullable and required.
     */
    class ON_CLICK_SPACE_UPLOAD(val uploadType: String?) : REvent

    /**
     * Adds supplierName to the machine trio; the float-ball events carry the same four fields.
     */
    class ON_CLICK_RENDER_BALL(
        val podCode: String?,
        val supplierName: String?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    //'音量', '质量', '抖动', '剪切板', '上传', '截屏', '重启', '退出'
    class ON_CLICK_FLOAT_BALL_AUDIO(
        val podCode: String?,
        val supplierName: String?,
        val isOpen: Boolean?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    /**
     * videoQuality is an Int and is the only extra field beyond the four shared ones.
     */
    class ON_CLICK_FLOAT_BALL_QUALITY(
        val podCode: String?,
        val supplierName: String?,
        val videoQuality: Int?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    /**
     * The events from ON_CLICK_FLOAT_BALL_SHAKER through ON_CLICK_FLOAT_BALL_NEXT have identical
     * fields. Only the class records which float-ball action was tapped.
     */
    class ON_CLICK_FLOAT_BALL_SHAKER(
        val podCode: String?,
        val supplierName: String?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    class ON_CLICK_FLOAT_BALL_CLIPBOARD(
        val podCode: String?,
        val supplierName: String?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    class ON_CLICK_FLOAT_BALL_UPLOAD(
        val podCode: String?,
        val supplierName: String?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    class ON_CLICK_FLOAT_BALL_SCREENSHOT(
        val podCode: String?,
        val supplierName: String?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    class ON_CLICK_FLOAT_BALL_REBOOT(
        val podCode: String?,
        val supplierName: String?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    class ON_CLICK_FLOAT_BALL_EXIT(
        val podCode: String?,
        val supplierName: String?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    class ON_CLICK_FLOAT_BALL_CUSTOMER(
        val podCode: String?,
        val supplierName: String?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    class ON_CLICK_FLOAT_BALL_PREVIOUS(
        val podCode: String?,
        val supplierName: String?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    class ON_CLICK_FLOAT_BALL_NEXT(
        val podCode: String?,
        val supplierName: String?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    /**
     * supplierName, vmOpName and toggleState default to null. supplierType and equipmentId come
     * after them and have no defaults. A caller that skips the optional fields must therefore name
     * supplierType and equipmentId.
     */
    class ON_CLICK_RENDER_DRAWER_OP(
        val podCode: String?,
        val supplierName: String? = null,
        val vmOpName: String? = null,
        val toggleState: String? = null,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    /**
     * tabName is the only field beyond the four float-ball fields.
     */
    class ON_CLICK_FLOAT_BALL_TAB(
        val podCode: String?,
        val supplierName: String?,
        val tabName: String?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    /**
     * ON_CLICK_STREAM_ERR_RECONNECT and ON_CLICK_STREAM_ERR_EXIT share the same fields. The class
     * is the only record of which choice followed the stream error.
     */
    class ON_CLICK_STREAM_ERR_RECONNECT(
        val podCode: String?,
        val code: Int?,
        val errmsg: String?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    class ON_CLICK_STREAM_ERR_EXIT(
        val podCode: String?,
        val code: Int?,
        val errmsg: String?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    /**
     * Unlike the click-driven error events, this carries code but no errmsg.
     */
    class ON_STREAM_AUTO_RECONNECT(
        val podCode: String?,
        val code: Int?,
        val supplierType: String?,
        val equipmentId: Int?,
    ) : REvent

    /**
     * The renew events carry goodGroupName, and some add goodName and payWay; none have defaults.
     */
    class ON_CLICK_RENEW_CHANGE_SINGLE(
        val goodGroupName: String?,
    ) : REvent

    class ON_CLICK_RENEW_RENEW(
        val goodGroupName: String?,
        val goodName: String?,
    ) : REvent

    class ON_CLICK_RENEW_BUY(
        val goodGroupName: String?,
        val goodName: String?,
        val payWay: String?,
    ) : REvent

    class ON_CLICK_RENEW_BATCH(
        val goodGroupName: String?,
    ) : REvent

    class ON_CLICK_CREATE_GOOD_CHOOSE(
        val tabName: String?,//普通版、独享版、国通版
        val goodGroupName: String?,
        val goodName: String?,
    ) : REvent

    /**
     * vmCount is a String, not a number, so callers must convert counts before building the event.
     */
    class ON_CLICK_CREATE_GOOD_BUY(
        val goodGroupName: String?,
        val goodName: String?,
        val payWay: String?,//奖励点
        val vmCount: String?,
    ) : REvent

    /**
     * Carries only goodGroupName.
     */
    class ON_CLICK_CREATE_CREATE(
        val goodGroupName: String?,
    ) : REvent

    class ON_CLICK_CREATE_GOOD_RETAIN(
        val retainType: String?,//普通版、独享版、国通版
        val retainButtonType: String?,//购买、知道了
    ) : REvent

    /**
     * The banner and dialog activity events each carry one nullable activity string.
     */
    class ON_CLICK_BANNER_ACTIVITY(val activity: String?) : REvent

    class ON_CLICK_DIALOG_ACTIVITY(val activity: String?) : REvent

    /**
     * suc and errMsg are nullable, so the event can be built before the result is known.
     */
    class ON_CLICK_TRANSFER_DEVICE(
        val phone: String?,
        val suc: Boolean?,
        val errMsg: String?
    ) : REvent

    /**
     * Uses the same nullable result fields as ON_CLICK_TRANSFER_DEVICE, named isSuccess and msg
     * here.
     */
    class ON_CLICK_GRANT_DEVICE(
        val goods: String?,
        val isSuccess: Boolean?,
        val msg: String?
    ) : REvent

    /**
     * All three fields are nullable and required; pkg_name keeps its name as given.
     */
    class ON_CLICK_FEED_BACK_APP(
        val appName: String?,
        val pkg_name: String?,
        val appIcon: String?
    ) : REvent

    // ---- 云机克隆上传 ----
    class ON_CLICK_FILE_UPLOAD(
        val fileSize: Long? = null,
        val fileType: String? = null
    ) : REvent

    // ---- AI 智能助手 ----
    class ON_CLICK_AI_ENTRY(
        val entryPos: String? = null,
        val currentPage: String? = null,
        val cloudPhoneCount: Int? = null
    ) : REvent

    /**
     * messageLength has no default, so ON_CLICK_AI_CHAT_SEND(12) is valid and leaves
     * conversationId null.
     */
    class ON_CLICK_AI_CHAT_SEND(
        val messageLength: Int?,
        val conversationId: String? = null
    ) : REvent

    /**
     * Every field defaults to null, so a no-argument construction is valid.
     */
    class ON_CLICK_AI_CHAT_FLOATING_BALL(
        val currentPage: String? = null
    ) : REvent

    /**
     * mode must be passed; workflowName may be omitted.
     */
    class ON_CLICK_AI_WORKFLOW_RECORD(
        val mode: String?,
        val workflowName: String? = null
    ) : REvent

    /**
     * Both fields default to null, so the event can be built with no arguments.
     */
    class ON_CLICK_AI_WORKFLOW_SCRIPT_RUN(
        val scriptId: Long? = null,
        val workflowName: String? = null
    ) : REvent

    // ---- AI 高级埋点：PV --> Value ----
    class ON_EVENT_AI_ENTRY_VIEW(
        val entryPos: String? = null,
        val currentPage: String? = null,
        val isFirst: Boolean? = null
    ) : REvent

    /**
     * confidence is a Double and latencyMs a Long. Every field defaults to null, so callers may
     * send any subset.
     */
    class ON_EVENT_AI_INTENT_PARSED(
        val sessionId: String? = null,
        val msgId: String? = null,
        val intent: String? = null,
        val confidence: Double? = null,
        val needTool: Boolean? = null,
        val latencyMs: Long? = null
    ) : REvent

    /**
     * Shares sessionId and msgId with the other AI events, which lets a tool call be matched to
     * its result and answer.
     */
    class ON_EVENT_AI_TOOL_CALL(
        val sessionId: String? = null,
        val msgId: String? = null,
        val toolName: String? = null,
        val targetCloudPhoneId: String? = null,
        val paramSummary: String? = null
    ) : REvent

    /**
     * Pairs with ON_EVENT_AI_TOOL_CALL through sessionId, msgId and toolName, adding the outcome
     * fields.
     */
    class ON_EVENT_AI_TOOL_RESULT(
        val sessionId: String? = null,
        val msgId: String? = null,
        val toolName: String? = null,
        val success: Boolean? = null,
        val elapsedMs: Long? = null,
        val errorCode: String? = null
    ) : REvent

    /**
     * Every field is optional; hasToolResult is null when not supplied, not false.
     */
    class ON_EVENT_AI_ANSWER_SHOW(
        val sessionId: String? = null,
        val msgId: String? = null,
        val answerType: String? = null,
        val hasToolResult: Boolean? = null
    ) : REvent

    /**
     * firstEntry is nullable but has no default, so it must be passed explicitly.
     */
    class ON_EVENT_AI_FIRST_USE(
        val firstEntry: String?
    ) : REvent

    // ---- AI 高级埋点：Interaction --> Action ----
    class ON_CLICK_AI_FEEDBACK(
        val qaId: String? = null,
        val sessionId: String? = null,
        val msgId: String? = null,
        val feedbackType: String? = null
    ) : REvent

    // ---- AI 高级埋点：History --> Value ----
    class ON_EVENT_AI_QA_PAIR_SAVE(
        val qaId: String? = null,
        val sessionId: String? = null,
        val msgId: String? = null,
        val intent: String? = null,
        val resolved: Boolean? = null,
        val hasTool: Boolean? = null,
        val isVoice: Boolean? = null
    ) : REvent

    // ---- AI 高级埋点：Stay --> Value ----
    class PAGE_STAY_AI_CHAT(
        val stayMs: Long,
        val msgCount: Int? = null,
        val toolCallCount: Int? = null,
        val resolved: Boolean? = null
    ) : REvent

    // ---- 操作录制埋点 ----
    class PAGE_STAY_RECORDING(
        val stayMs: Long,
        val recordSessionId: String? = null,
        val stepCount: Int? = null,
        val saveResult: String? = null // "saved" / "discarded"
    ) : REvent

    // ---- 胶囊动作面板埋点 ----

    class ON_CLICK_CAPSULE_HOME_FEATURE(
        val feature: String,
        val entryPage: String
    ) : REvent

    /**
     * queueType, settingType, settingValue and entrySource are non-null. entrySource follows the
     * defaulted inputType, so callers that omit inputType must name entrySource.
     */
    class ON_CLICK_CAPSULE_QUEUE_SETTING(
        val queueType: String,
        val settingType: String,
        val settingValue: String,
        val inputType: String? = null,
        val entrySource: String
    ) : REvent

    /**
     * entryPage and entrySource are required non-null strings; hasAvailableCloudPhone stays null
     * unless given.
     */
    class ON_CLICK_CAPSULE_RECORD_ENTRY(
        val entryPage: String,
        val entrySource: String,
        val hasAvailableCloudPhone: Boolean? = null
    ) : REvent

    // ---- 云机排序/管理多选埋点 ----

    class ON_CLICK_CAPSULE_CABIN_SELECT(
        val scene: String,
        val businessId: String? = null,
        val equipmentId: String? = null,
        val padCode: String? = null,
        val selected: Boolean,
        val cloudPhoneCount: Int,
        val configId: String? = null,
        val model: String? = null,
        val selectionMode: String? = null
    ) : REvent

    // ---- 排序、批量管理入口无条件埋点 ----

    class ON_CLICK_BATCH_MANAGE(
        val entryPoint: String? = null
    ) : REvent

    // ---- 独享舱拼装埋点 ----

    class ON_CLICK_CAPSULE_EXCLUSIVE_CABIN(
        val action: String,
        val source: String,
        val configId: String? = null,
        val equipmentId: String? = null,
        val ownedCount: Int? = null
    ) : REvent

    // ---- 流程编排管理埋点 ----

    class ON_CLICK_CAPSULE_ORCHESTRATION_ACTION(
        val action: String,
        val orchestrationId: Long? = null,
        val workflowCount: Int? = null,
        val source: String,
        val settingValue: String? = null
    ) : REvent

    /**
     * The workflow id lists are carried as single strings, so callers must join them before
     * building the event. failureStrategyAfter is required, while failureStrategyBefore defaults
     * to null.
     */
    class ON_CLICK_CAPSULE_ORCHESTRATION_SAVE(
        val action: String,
        val orchestrationId: Long? = null,
        val workflowIds: String,
        val addedWorkflowIds: String,
        val removedWorkflowIds: String,
        val orderChanged: Boolean,
        val nameChanged: Boolean,
        val failureStrategyBefore: String? = null,
        val failureStrategyAfter: String
    ) : REvent

    /**
     * templateId and selectedCount are non-null. selectionOrder defaults to null, for example when
     * an item is deselected.
     */
    class ON_CLICK_CAPSULE_ORCHESTRATION_TEMPLATE_SELECT(
        val orchestrationId: Long? = null,
        val templateId: Long,
        val selected: Boolean,
        val selectionOrder: Int? = null,
        val selectedCount: Int
    ) : REvent

    // ---- 旧版操作队列深层链接入口埋点 ----

    class ON_CLICK_CAPSULE_QUEUE_TEMPLATE_SELECT(
        val queueType: String,
        val templateId: Long,
        val selected: Boolean,
        val selectionOrder: Int? = null,
        val selectedCount: Int,
        val entrySource: String
    ) : REvent

    // ---- 信号队列深链选择埋点 ----

    class ON_CLICK_CAPSULE_SCHEDULE_CREATE(
        val templateId: Long,
        val frequency: String,
        val scheduleTime: String,
        val conflictStrategy: String,
        val cloudPhoneIds: String,
        val cloudPhoneCount: Int,
        val entrySource: String
    ) : REvent

    /**
     * Template and machine ids are joined strings, and the counts are sent separately as Ints.
     * Nothing here checks that a count matches its list.
     */
    class ON_CLICK_CAPSULE_QUEUE_CREATE(
        val templateIds: String,
        val cloudPhoneIds: String,
        val templateCount: Int,
        val cloudPhoneCount: Int,
        val failureStrategy: String,
        val entrySource: String
    ) : REvent

    /**
     * businessId is a Long here, whereas ON_CLICK_CAPSULE_CABIN_SELECT carries businessId as a
     * String.
     */
    class ON_EVENT_CAPSULE_QUEUE_CREATE_RESULT(
        val queueType: String,
        val businessId: Long? = null,
        val success: Boolean,
        val errorCode: String? = null,
        val entrySource: String
    ) : REvent

    // ---- 新手引导埋点：PV + Interaction ----
    class ON_EVENT_ONBOARDING_TRIGGER(
        val scene: String?,
        val step: Int?
    ) : REvent

    /**
     * atStep records where the skip happened; both fields are nullable and required.
     */
    class ON_EVENT_ONBOARDING_SKIP(
        val scene: String?,
        val atStep: Int?
    ) : REvent

    /**
     * durationMs is a Long and totalSteps an Int; both must be passed, even as null.
     */
    class ON_EVENT_ONBOARDING_COMPLETE(
        val scene: String?,
        val totalSteps: Int?,
        val durationMs: Long?
    ) : REvent

    // ---- 新机首次连接引导埋点：PV + Interaction ----
    class ON_EVENT_FIRST_PAD_ONBOARDING_TRIGGER(
        val padCode: String?,
        val goodName: String?,
        val configName: String?
    ) : REvent

    /**
     * Pairs with ON_EVENT_FIRST_PAD_ONBOARDING_TRIGGER through padCode.
     */
    class ON_EVENT_FIRST_PAD_ONBOARDING_SKIP(
        val padCode: String?,
        val atStep: Int?
    ) : REvent

    /**
     * Records duration in milliseconds against the same padCode as the trigger and skip events.
     */
    class ON_EVENT_FIRST_PAD_ONBOARDING_COMPLETE(
        val padCode: String?,
        val durationMs: Long?
    ) : REvent

    // ---- 云机胶囊模板库埋点 ----

    // 模板库证据链
    class ON_EVENT_CAPSULE_TEMPLATE_EDIT_RESULT(
        val templateId: Long,
        val action: String,
        val success: Boolean,
        val errorCode: String? = null,
        val stepIdx: Int? = null,
        val stepType: String? = null,
        val stepCountBefore: Int? = null,
        val nameChanged: Boolean? = null,
        val descriptionChanged: Boolean? = null,
        val loopStartIdx: Int? = null,
        val loopEndIdx: Int? = null,
        val loopParamIndex: Int? = null
    ) : REvent

    // 模板库执行闭环
    class ON_CLICK_CAPSULE_TEMPLATE_EXECUTE(
        val templateId: Long,
        val source: String,
        val loopEnabled: Boolean,
        val selectionMode: String
    ) : REvent

    /**
     * source defaults to "template_library" when not supplied.
     */
    class ON_CLICK_CAPSULE_TEMPLATE_EDIT(
        val templateId: Long,
        val action: String,
        val stepIdx: Int? = null,
        val stepType: String? = null,
        val source: String = "template_library"
    ) : REvent

    /**
     * success is non-null. orchestrationId, queueId and errorCode default to null, so a failed
     * call can be reported without ids.
     */
    class ON_EVENT_CAPSULE_ORCHESTRATION_RESULT(
        val action: String,
        val orchestrationId: Long? = null,
        val queueId: Long? = null,
        val success: Boolean,
        val errorCode: String? = null
    ) : REvent
}
