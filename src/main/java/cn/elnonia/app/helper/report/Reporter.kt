/*
 * Reporter turns REvent objects into string maps and reports them to the analytics SDK under one
 * of five SDK event names. fire is the entry point. It drops events until the privacy policy is
 * agreed and updates stream heartbeat jobs on the caller's thread. Then, on an IO coroutine, it
 * serializes the event with Gson, picks a fill routine by event type or class-name prefix, and
 * reports the map. A stream start event launches a repeating job, keyed per stream, that re-sends
 * the start event's fields every 30 seconds until an end event with the same key cancels it.
 * initialize configures the SDK instance that fire and the heartbeat report through.
 */
package cn.elnonia.app.helper.report

import cn.elnonia.app.helper.AppScope
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.launchSafe
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ProcessUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.reflect.TypeToken
import com.tencent.mars.xlog.Log
import com.galtator.MainApplication
import com.galtator.analysis.VMOSAnalysis
import com.galtator.analysis.utils.DefaultConfig
import com.galtator.user.UserManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 顶层埋点调度器（单例）。
 *
 * 作用：把上层抛来的 [REvent] 子类序列化成 Map，按事件类型映射到
 * 点击 / 页面 / 异常 / 推流事件所需的字段，然后通过 [VMOSAnalysis.reportEvent] 直接上报。
 *
 * userId / mobilePhone / clientType 通过 [DefaultConfig.addEventDataInterceptor] 注入到每条事件里。
 *
 * `reportEvent(sdkEventName, eventMap)` 的第一个参数是 SDK 事件名（CLICKER_EVENT /
 * PAGE_VIEW_EVENT / CLIENT_CRASH_REPORT_EVENT / StreamEvent / StreamHeartbeat 之一），第二个参数是事件 data map。
 */
object Reporter {
    private const val TAG = "Reporter"

    // SDK 三类事件名（VMOSAnalysis 层面）：
    private const val CLICKER_EVENT_ID = "CLICKER_EVENT"
    private const val PAGE_VIEW_EVENT_ID = "PAGE_VIEW_EVENT"
    private const val CRASH_EVENT_ID = "CLIENT_CRASH_REPORT_EVENT"

    /**
     * Stream events and heartbeats use these names and take their fields from the event itself
     * rather than from the common user-field block in fire.
     */
    private const val STREAM_EVENT_ID = "StreamEvent"
    private const val STREAM_HEARTBEAT_EVENT_ID = "StreamHeartbeat"
    /**
     * 30 * 1000L is 30,000 ms between heartbeat reports.
     */
    private const val STREAM_HEARTBEAT_INTERVAL_MS = 30 * 1000L

    /**
     * These are compared with the lowercased streamType, so "START" or "Start" also match.
     */
    private const val STREAM_TYPE_START = "start"
    private const val STREAM_TYPE_END = "end"

    /**
     * 引导 / AI 类事件的字段强制映射表。
     * key 必须与 [fillClickerFields] 里 eventName.lowercase() 的结果一致。
     * 值：Pair(activeType, status)
     *   - activeType: 1-曝光 / 2-点击 / 3-结果
     *   - status: 0-失败 / 1-成功
     */
    private val ONBOARDING_OVERRIDE: Map<String, Pair<String, String>> = mapOf(
        "on_event_onboarding_trigger" to ("1" to "1"),
        "on_event_onboarding_skip" to ("2" to "0"),
        "on_event_onboarding_complete" to ("3" to "1"),
        "on_event_ai_first_use" to ("2" to "1"),
        "on_event_first_pad_onboarding_trigger" to ("1" to "1"),
        "on_event_first_pad_onboarding_skip" to ("2" to "0"),
        "on_event_first_pad_onboarding_complete" to ("3" to "1"),
        "on_event_ai_entry_view" to ("1" to "1"),
        "on_click_ai_entry" to ("2" to "1"),
        "on_event_ai_intent_parsed" to ("1" to "1"),
        "on_event_ai_tool_call" to ("1" to "1"),
        "on_event_ai_tool_result" to ("3" to "1"),
        "on_event_ai_answer_show" to ("3" to "1"),
        "on_click_ai_feedback" to ("2" to "1"),
        "on_event_ai_qa_pair_save" to ("3" to "1"),
    )

    /** start 事件启的心跳 Job 表：streamKey → Job；end 时 cancel 并 remove，保证每个 stream 只有最新一次心跳 */
    private val streamHeartbeatJobs = ConcurrentHashMap<String, Job>()

    /** 初始化埋点 SDK。 */
    fun initialize() {
        Log.i(TAG, "initialize: initializing analytics reporter")
        // initialize(ctx, appId, appChannel, appVersion, isMainProcess, defaultConfig)；
        // 这里通过 ProcessUtils 判断是否主进程。
        VMOSAnalysis.initialize(
            Utils.getApp(),
            "YOUR_ANALYTICS_APP_ID",
            // app_id
            MainApplication.channelName,
            // app_channel
            1,
            // app_version
            "cn.elnonia.app" == ProcessUtils.getCurrentProcessName(),
            // main_process
            DefaultConfig(Utils.getApp()).
                // event_data_interceptor：注入跨事件常量字段
                addEventDataInterceptor { eventTiming ->
                    eventTiming.params.put("userId", UserManager.getUserInfo()?.userId)
                    // The lambda calls UserManager.getUserInfo() each time it runs, rather than
                    // capturing the user at initialize time; with no user, userId and mobilePhone
                    // are put as null.
                    eventTiming.params.put("mobilePhone", UserManager.getUserInfo()?.mobilePhone)
                    eventTiming.params.put("clientType", "app")
                }.
                setDebugReportServerUrl("http://test-analytics.example:8855/open/event/analysisLog").
                setReportServerUrl("https://event-analytics.example/open/event/analysisLog"),
        )

        // Configures the singleton set up by the initialize call above: logging stays on while
        // debug mode is off.
        VMOSAnalysis.getInstance()
            .setLogEnable(true)
            // 打开日志以便把上报内容打到 logcat
            .setDebug(false)
            .setAnalysisEnable(true)
        Log.i(TAG, "initialize: analytics reporter initialized successfully")
    }

    /**
     * 把封装好的 [REvent] 对象序列化成 Map，决定事件 ID、补字段、直接上报。
     * 在 Dispatchers.IO 协程里跑，不阻塞 UI。
     */
    fun fire(event: REvent) {
        // 隐私未同意时丢弃所有埋点事件
        if (!VMOSMMKV.Default.isAgreePrivacyPolicy) {
            // The return happens before any heartbeat handling, so a stream start fired before
            // consent never creates a heartbeat job.
            Log.w(TAG, "fire: privacy policy not agreed, skipping event ${event::class.java.simpleName}")
            return
        }
        // The heartbeat table is updated in call order before the event is reported; the first
        // heartbeat still follows by one full interval (30 s).
        if (event is REvent.ON_EVENT_STREAM) {
            handleStreamHeartbeat(event)
        }
        AppScope.launchSafe(Dispatchers.IO) {
            // Gson's string adapter reads JSON numbers and booleans as text, so a field 2 becomes
            // "2" and false becomes "false". The fill routines therefore compare strings, such as
            // success == "false", and edit the returned map in place.
            val eventJson = GsonUtils.toJson(event)
            val eventMap = GsonUtils.fromJson<MutableMap<String, String?>>(eventJson, object : TypeToken<Map<String, String?>>() {}.type)
            // The class simple name serves as the event name: the prefix tests below and
            // useFunctionName are derived from it.
            val rawEvent = event::class.java.simpleName
            Log.d(TAG, "rawEvent: $rawEvent  eventJson: $eventJson")
            // Routing order: ON_EVENT_STREAM goes to StreamEvent and ON_CRASH goes to the crash
            // event. Otherwise a name starting ON_JUMP, PV_ or PAGE_STAY goes to page view, and
            // everything else goes to clicker. For example, a class named PV_X is reported as
            // PAGE_VIEW_EVENT.
            val sdkEventId = when {
                event is REvent.ON_EVENT_STREAM -> {
                    fillStreamEventFields(eventMap, event)
                    STREAM_EVENT_ID
                }
                else -> {
                    // 非推流事件通用：注入 userId / mobilePhone / clientType / registerChannelCode，
                    // padCode 优先取 podCode。
                    eventMap["userId"] = UserManager.getUserInfo()?.userId
                    // With no logged-in user these keys are stored as null rather than left out.
                    eventMap["mobilePhone"] = UserManager.getUserInfo()?.mobilePhone
                    eventMap["clientType"] = "app"
                    eventMap["registerChannelCode"] = UserManager.getUserInfo()?.registerChannelCode
                    // A non-null podCode wins: podCode "A" with padCode "B" gives padCode "A";
                    // with podCode null, padCode keeps "B".
                    eventMap["padCode"] = eventMap["podCode"] ?: eventMap["padCode"]
                    eventMap["supplierType"] = eventMap["supplierType"]
                    eventMap["equipmentId"] = eventMap["equipmentId"]
                    when (event) {
                        is REvent.ON_CRASH -> {
                            fillCrashFields(eventMap, event, eventJson)
                            CRASH_EVENT_ID
                        }
                        else -> when {
                            // PAGE_STAY names are only recognised here; the clicker mapping never
                            // sees names with these three prefixes.
                            rawEvent.startsWith("ON_JUMP") || rawEvent.startsWith("PV_") || rawEvent.startsWith("PAGE_STAY") -> {
                                fillPageFields(eventMap, rawEvent, eventJson)
                                PAGE_VIEW_EVENT_ID
                            }
                            else -> {
                                // Clicker is the catch-all, so any new REvent subclass without a
                                // matching prefix lands here.
                                fillClickerFields(eventMap, rawEvent, eventJson)
                                CLICKER_EVENT_ID
                            }
                        }
                    }
                }
            }

            // 直接上报
            VMOSAnalysis.getInstance().reportEvent(sdkEventId, eventMap)
            Log.i(TAG, "fire: $rawEvent -> $sdkEventId reported")
        }
    }

    private fun handleStreamHeartbeat(event: REvent.ON_EVENT_STREAM) {
        val streamKey = buildStreamKey(event)

        // The lock makes remove, cancel, launch and put one step. Without it, two concurrent
        // starts for the same key could each launch a job while the map kept only one. A
        // streamType that is null or any other value changes nothing.
        synchronized(streamHeartbeatJobs) { when (event.streamType?.lowercase()) {
            STREAM_TYPE_START -> {
                // start 事件：取消已经启动的心跳，开启新的心跳
                streamHeartbeatJobs.remove(streamKey)?.cancel()
                val job = AppScope.launchSafe(Dispatchers.IO) {
                    while (isActive) {
                        // The job captures the start event, so every beat repeats its fields. A
                        // stream ended at 75 s gets beats at 30 s and 60 s only.
                        delay(STREAM_HEARTBEAT_INTERVAL_MS)
                        if (!isActive) {
                            break
                        }
                        reportStreamHeartbeat(event)
                    }
                }
                // The new job is stored while the lock is still held, so a following end event for
                // this key always finds it.
                streamHeartbeatJobs[streamKey] = job
            }

            // An end whose key differs from the start's, for example a different streamId, finds
            // no job, and the start's heartbeat keeps running.
            STREAM_TYPE_END -> {
                // end 事件：取消心跳
                streamHeartbeatJobs.remove(streamKey)?.cancel()
            }
        } }
    }

    /**
     * Start and end must yield the same key for end to cancel. With equipmentId 12, padCode "AC1",
     * controlType 2 and no streamId, the key is "12_AC1_2". With all four null, the key is
     * "-1__-1".
     */
    private fun buildStreamKey(event: REvent.ON_EVENT_STREAM): String {
        // streamId 为空时，用 "设备ID_云机编码_控制类型" 拼一个 Key
        return event.streamId ?: "${event.equipmentId ?: -1}_${event.padCode ?: ""}_${event.controlType ?: -1}"
    }

    /**
     * Each beat builds a fresh map from the start event, so streamType, eventTime and startTime
     * stay those of the start event.
     */
    private fun reportStreamHeartbeat(startEvent: REvent.ON_EVENT_STREAM) {
        val eventMap = mutableMapOf<String, String?>()
        fillStreamEventFields(eventMap, startEvent)
        eventMap["content"] = GsonUtils.toJson(startEvent)
        eventMap["status"] = "0"
        VMOSAnalysis.getInstance().reportEvent(STREAM_HEARTBEAT_EVENT_ID, eventMap)
        Log.i(TAG, "fire: event $STREAM_HEARTBEAT_EVENT_ID reported, streamId=${startEvent.streamId}")
    }

    // ============================ 字段映射：StreamEvent ============================

    /**
     * 推流事件字段：
     * userId, equipmentId, padCode, configCode, supplierType, eventTime,
     * streamId, streamType, startTime, endTime, duration, endReason,
     * clientType, controlType, mobilePhone, registerChannelCode
     */
    private fun fillStreamEventFields(
        eventMap: MutableMap<String, String?>,
        event: REvent.ON_EVENT_STREAM,
    ) {
        // Non-string fields are converted with toString and nulls stay null. userId comes from the
        // event, while mobilePhone and registerChannelCode come from the current user.
        eventMap["userId"] = event.userId?.toString()
        eventMap["equipmentId"] = event.equipmentId?.toString()
        eventMap["padCode"] = event.padCode
        eventMap["configCode"] = event.configCode
        eventMap["supplierType"] = event.supplierType
        eventMap["eventTime"] = event.eventTime
        eventMap["streamId"] = event.streamId
        eventMap["streamType"] = event.streamType
        eventMap["startTime"] = event.startTime
        eventMap["endTime"] = event.endTime
        eventMap["duration"] = event.duration?.toString()
        eventMap["endReason"] = event.endReason
        eventMap["clientType"] = event.clientType
        eventMap["controlType"] = event.controlType?.toString()
        // These are read when each map is built, so heartbeats sent after a logout carry null
        // here.
        eventMap["mobilePhone"] = UserManager.getUserInfo()?.mobilePhone
        eventMap["registerChannelCode"] = UserManager.getUserInfo()?.registerChannelCode
    }

    // ============================ 映射：异常事件 ============================

    /**
     * 异常事件字段：
     * crashType, crashLog, crashFunctionPoint, crashTime, reportTime,
     * failReason, status, content, loginTime
     *
     * crashFunctionPoint 优先用最后记录的页面；无页面时降级到异常类型
     * （PageRecorder.lastPage ?: PageRecorder.pages.lastOrNull() ?: errorType ?: "unknown"）。
     */
    private fun fillCrashFields(
        eventMap: MutableMap<String, String?>,
        event: REvent.ON_CRASH,
        eventJson: String,
    ) {
        val type = event.errorType

        // The OutOfMemory text checks come first. A crashType 2 or 3 whose errorType or message
        // mentions OutOfMemory is reported as "OOM". crashType 1, null or any other value falls
        // through to "Crash".
        val crashType =
            when {
                type?.contains("OutOfMemory", ignoreCase = true) == true -> "OOM"
                event.errorMessage?.contains("OutOfMemory", ignoreCase = true) == true -> "OOM"
                event.crashType == 2 -> "Native Crash"
                event.crashType == 3 -> "ANR"
                else -> "Crash"
            }

        // crashTime and reportTime share one timestamp taken when the map is built on the IO
        // coroutine, not when the crash occurred.
        val now = nowGmt8()

        eventMap["crashType"] = crashType
        eventMap["crashLog"] = event.errorStack
        // crashFunctionPoint 优先用页面记录；无页面时降级到异常类型
        eventMap["crashFunctionPoint"] =
            PageRecorder.lastPage ?: PageRecorder.pages.lastOrNull() ?: event.errorType ?: "unknown"
        eventMap["crashTime"] = now
        eventMap["reportTime"] = now

        // With errorMessage null the value falls back to errorType, and it is null if both are
        // null.
        eventMap["failReason"] = event.errorMessage ?: event.errorType
        eventMap["status"] = "0"

        // content：整条原始事件 JSON
        eventMap["content"] = eventJson

        // loginTime：用户的登录时间；没有记录（为 0）时不传
        val lastLoginMs = VMOSMMKV.Default.lastLoginTimeMs
        eventMap["loginTime"] = if (lastLoginMs > 0L) gmt8(lastLoginMs) else null
    }

    // ============================ 映射：点击事件 ============================

    /**
     * 点击事件字段：
     * useFunctionName / activeType / status / failReason / content / startPage / targetPage
     */
    private fun fillClickerFields(
        eventMap: MutableMap<String, String?>,
        eventName: String,
        eventJson: String,
    ) {
        // The lowercased name feeds useFunctionName and the table lookup. The prefix checks below
        // use the original name, so they are case-sensitive.
        val lower = eventName.lowercase()

        // useFunctionName：点击动作名
        eventMap["useFunctionName"] = lower

        // 引导 / AI 类事件按映射表直接指定 activeType 与 status
        val onboardingOverride = ONBOARDING_OVERRIDE[lower]
        // A table hit returns early: failReason, startPage and targetPage are not set even if the
        // event carries errorStack or fromPage.
        if (onboardingOverride != null) {
            val (active, status) = onboardingOverride
            eventMap["activeType"] = active
            eventMap["status"] = status
            eventMap["content"] = eventJson
            return
        }

        // 事件类型映射：
        // - 1-曝光   命中：ON_JUMP / PV_
        // - 3-结果   命中：ON_EVENT_ENTER / *_ERR / 含 RESULT 或 SUCCESS
        // - 2-点击   其余
        val activeType =
            when {
                // First match wins. ON_CLICK_PAY_SUCCESS gets "3" because RESULT and SUCCESS are
                // checked before ON_CLICK.
                eventName.startsWith("ON_JUMP") ||
                    eventName.startsWith("PV_") -> "1" // 曝光（页面跳转/展示）
                eventName.startsWith("ON_EVENT_ENTER") || eventName.endsWith("_ERR") -> "3" // 结果
                eventName.contains("RESULT") || eventName.contains("SUCCESS") -> "3" // 结果
                eventName.startsWith("ON_CLICK") -> "2" // 点击（用户操作）
                else -> "2"
            }
        eventMap["activeType"] = activeType

        // status：0-异常/失败（errorStack 非空、事件名带 _ERR 或 success == "false"）/ 1-正常/成功
        // failReason 用 errorCode ?: errorMessage ?: eventJson 多级兜底。
        val isError = !eventMap["errorStack"].isNullOrBlank() ||
            eventName.endsWith("_ERR") ||
            eventMap["success"] == "false"
        // Any one of the three conditions marks failure. A Boolean success field serialized as
        // false arrives here as the string "false".
        eventMap["status"] = if (isError) "0" else "1"
        if (isError) {
            // errorCode "E1" with errorMessage "timeout" gives "E1". With both null, the whole
            // event JSON is used.
            eventMap["failReason"] = eventMap["errorCode"] ?: eventMap["errorMessage"] ?: eventJson
        }

        // content：整条事件 JSON
        eventMap["content"] = eventJson

        // fromPage/toPage 存在时同步到 startPage/targetPage
        eventMap["fromPage"]?.let { eventMap["startPage"] = it }
        // fromPage and toPage stay in the map; the start and target keys are added copies.
        eventMap["toPage"]?.let { eventMap["targetPage"] = it }
    }

    /**
     * Page-view mapping derives page and url from toPage and fromPage, then strips the
     * clicker-only keys.
     */
    private fun fillPageFields(
        eventMap: MutableMap<String, String?>,
        eventName: String,
        eventJson: String,
    ) {
        // page：优先用 toPage，否则用事件名小写
        eventMap["page"] = eventMap["toPage"] ?: eventName.lowercase()
        // url（哪个页面跳到当前页）：有 fromPage 时用它；否则留空
        eventMap["url"] = eventMap["fromPage"] ?: ""

        // status / failReason：有错误栈或命名含 _ERR 视为失败，否则成功
        val isError = !eventMap["errorStack"].isNullOrBlank() || eventName.endsWith("_ERR")
        // Unlike the clicker mapping, success == "false" does not mark a page event as failed.
        eventMap["status"] = if (isError) "0" else "1"
        if (isError) {
            // There is no errorCode step here: errorMessage, then the event JSON.
            eventMap["failReason"] = eventMap["errorMessage"] ?: eventJson
        }

        // content：整条事件 JSON
        eventMap["content"] = eventJson

        // 移除点击事件专用字段
        eventMap.remove("useFunctionName")
        // These keys are only present if the serialized event itself had such fields, since this
        // path never sets them.
        eventMap.remove("activeType")
    }

    /**
     * Formatted at call time in the fixed GMT+8 zone used by gmt8.
     */
    private fun nowGmt8(): String = gmt8(System.currentTimeMillis())

    private fun gmt8(millis: Long): String {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe and calls
        // come from concurrent IO coroutines.
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply {
            // The zone is fixed to GMT+8 whatever the device's time zone is.
            timeZone = TimeZone.getTimeZone("GMT+8")
        }
        return fmt.format(Date(millis))
    }
}
