/*
 * Builds a form for scheduling a goal to run on selected devices, lists the account's existing
 * schedules page by page, and sends per-schedule commands. On start it loads cached schedule
 * titles, any locally stored unconfirmed request, an optional fixed workflow source and the device
 * list, then reads the first page of schedules. Saving builds a rule from the form, writes an
 * entry of session, body and cancel flag to a private document, sets pending, and only then sends
 * it. While pending is non-null, creating a new schedule is disabled and the check and stop
 * buttons are shown. Every asynchronous step goes through work, which checks the owner first and
 * always ends with update, so button state follows pending, creating and readable.
 */
package cn.elnonia.app.aiassistant.runtimev2

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import cn.elnonia.app.R
import cn.elnonia.app.aiassistant.AiDeviceCache
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RuntimeSchedulesActivity : Activity() {

    /**
     * SupervisorJob keeps one failed launch from cancelling the others; Main.immediate runs view
     * code on the main thread without an extra dispatch when already there; the scope is cancelled
     * in onDestroy.
     */
    private val ui = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Set in onCreate; if obtaining it fails the activity finishes before any view is built, which
     * is why onStart and update check isInitialized first.
     */
    internal lateinit var owner: RuntimeTaskOwner
    internal lateinit var document: RuntimePrivateDocument
    internal lateinit var notice: TextView
    private lateinit var goal: EditText
    private lateinit var kind: Spinner
    private lateinit var moment: EditText
    private lateinit var interval: EditText
    private lateinit var weekdays: EditText
    private lateinit var monthdays: EditText
    private lateinit var months: EditText
    private lateinit var timezone: EditText
    private lateinit var validity: EditText
    private lateinit var maximum: EditText
    private lateinit var timeout: EditText
    private lateinit var catchup: CheckBox
    private lateinit var create: Button
    private lateinit var retry: Button
    private lateinit var stopPending: Button
    private lateinit var rows: LinearLayout
    private lateinit var content: LinearLayout
    /**
     * A linked set keeps the order in which ids were added and ignores duplicates; its order
     * becomes the order of equipment_ids in the request body.
     */
    private val equipment = linkedSetOf<String>()
    /**
     * Comes from the workflow source, the current API session or ensureAccountSession, and read
     * reuses it once set.
     */
    internal var session: String? = null
    /**
     * Paging cursor from the last scheduleList call; while it is null the older-page button does
     * nothing.
     */
    private var next: String? = null
    /**
     * Becomes true only when the stored request was read and every field check passed; until then
     * new schedules cannot be created and a stored cancel is not resent.
     */
    private var readable = false
    /**
     * True from the start of newSchedule until the entry is stored or the attempt fails; it blocks
     * a second save and any non-cancel send.
     */
    internal var creating = false
    /**
     * The locally stored entry with keys session, body and cancel; non-null means a request whose
     * outcome has not been confirmed.
     */
    internal var pending: JsonObject? = null
    private var monitor: Job? = null
    /**
     * Maps schedule id to a display title; stays empty when the title document cannot be read, so
     * render falls back to a generic title.
     */
    internal var titles = JsonObject()
    /**
     * Order must match the spinner labels, because the selected index is looked up here; index 2,
     * for example, gives interval.
     */
    private val kinds = listOf("delay", "once", "interval", "daily", "weekly", "monthly", "yearly")
    private val styling by lazy { RuntimeAssistantStyle(this) }
    /**
     * Links each field to its label so that hiding a field or moving it into the advanced section
     * moves the label with it.
     */
    private val fieldLabels = mutableMapOf<EditText, TextView>()
    internal var workflowSource: RuntimeScheduleWorkflowSource? = null
    /**
     * Holds timezone, validity, maximum runs, timeout and the catch-up box; hidden until the
     * more-settings button toggles it.
     */
    private val advanced by lazy { column() }
    internal val titleDocument by lazy {
        RuntimeAndroidCache.document(
            RuntimeCacheScope("https://api.example", owner.identity.userId),
            "schedule-titles",
        )
    }
    private fun dp(value: Int) = styling.dp(value)

    private fun column() = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }

    private fun text(value: String) = TextView(this).apply {
        text = value
        textSize = 15f
        setTextColor(styling.ink)
        setPadding(0, dp(6), 0, dp(6))
    }

    /**
     * Full-width styled button with an 8dp top margin.
     */
    private fun button(
        value: String,
        action: () -> Unit,
    ) = styling.button(value, false, action).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply { topMargin = dp(8) }
    }

    /**
     * Adds the label and the editor to content at call time, so the call order in onCreate fixes
     * their order on screen. Saving is disabled so the framework does not restore the text after
     * recreation.
     */
    private fun field(
        label: String,
        value: String = "",
        numeric: Boolean = false,
    ): EditText {
        val labelView = text(label)
        content.addView(labelView)
        return EditText(this).apply {
            setText(value)
            isSaveEnabled = false
            maxLines = 3
            if (numeric) inputType = InputType.TYPE_CLASS_NUMBER
            content.addView(this)
            fieldLabels[this] = labelView
            styling.prepare(this)
        }
    }

    /**
     * Exits without running the action when the owner is no longer current. Cancellation is
     * rethrown so the coroutine ends normally. Any other exception replaces the notice with a
     * prompt to verify. update runs in finally on every path, including early returns.
     */
    private fun work(
        action: suspend () -> Unit,
    ): Job = ui.launch {
        try {
            if (!owner.current()) return@launch
            action()
        } catch (failure: CancellationException) {
            throw failure
        } catch (ignored: Exception) {
            // The outcome is unknown, so the user is asked to verify instead of retrying blindly.
            notice.text =
                "请求尚未确认。请核实原计划；需要停止时可单独终止当前执行。"
        } finally {
            update()
        }
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        // Takes at most 32 ids from the intent and normalises each through equipmentId.
        val selectedEquipment = intent.getStringArrayListExtra(EXTRA_EQUIPMENT)
            .orEmpty().take(32)
        equipment += selectedEquipment.map(::equipmentId)
        // On failure the activity finishes and returns before content or the buttons are created.
        owner = runCatching { RuntimeTaskOwner.obtain() }
            .getOrElse {
                finish()
                return
            }
        document = RuntimeAndroidCache.document(
            RuntimeCacheScope("https://api.example", owner.identity.userId),
            "schedule-create",
        )
        // Keeps schedule contents out of screenshots and the recents preview.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        window.statusBarColor = styling.color(R.color.runtime_sheet)
        window.navigationBarColor = styling.color(R.color.runtime_sheet)
        // Light bars are used unless the night bits of uiMode equal UI_MODE_NIGHT_YES.
        val light = resources.configuration.uiMode.and(
            Configuration.UI_MODE_NIGHT_MASK or Configuration.UI_MODE_NIGHT_YES,
        ) != Configuration.UI_MODE_NIGHT_YES
        window.decorView.systemUiVisibility =
            if (light) {
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            } else {
                0
            }
        content = column().apply {
            setPadding(dp(20), dp(12), dp(20), dp(24))
            setBackgroundColor(styling.color(R.color.runtime_sheet))
        }
        content.addView(
            button("返回助手") {
                finish()
            },
        )
        content.addView(
            text("定时操作").apply {
                textSize = 22f
                setTypeface(null, Typeface.BOLD)
            },
        )
        content.addView(text("让云机按你安排的时间做事。关闭自动执行不会停止已经开始的操作。"))
        notice = text("").apply { accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE }
        content.addView(
            notice,
        )
        // Resets the workflow only when no unconfirmed request exists and no save is in progress.
        content.addView(
            button("安排其他定时操作") {
                if (
                    pending == null && !creating
                ) {
                    work { resetWorkflow() }
                }
            },
        )
        goal = field("想让云机做什么？")
        // These labels follow the order of kinds, so position and kind stay aligned.
        content.addView(Spinner(this).also { kind = it }.apply {
            adapter = ArrayAdapter(
                this@RuntimeSchedulesActivity,
                android.R.layout.simple_spinner_dropdown_item,
                listOf("延后执行一次", "指定时间执行一次", "固定间隔", "每天", "每周", "每月", "每年"),
            )
        })
        timezone = field("时区", "Asia/Shanghai")
        moment = field("时间：一次用 yyyy-MM-dd HH:mm，周期用 HH:mm", "09:00")
        interval = field("延后或间隔（分钟）", "10", true)
        weekdays = field("每周星期（1为周一，7为周日，逗号分隔）", "1,2,3,4,5")
        monthdays = field("每月日期（1–" + "31，逗号分隔；不存在的日期跳过）", "1")
        months = field("每年月份（1–12，逗号分隔）", "1")
        validity = field("计划有效天数（1–365）", "7", true)
        maximum = field("最多执行次数（单次固定1，周期不超过1000）", "10", true)
        timeout = field("每次任务最长执行时间（分钟，1–720）", "10", true)
        catchup = CheckBox(this).apply { text = "错过触发时，允许在10分钟内补执行一次" }
        content.addView(catchup)
        content.addView(text("选择云机（账户查询可不选）"))
        val targets = column().also { content.addView(it) }
        create = button("保存定时操作") { confirmNewSchedule() }.also(content::addView)
        retry = button("检查保存结果") { sendPending(false) }.also(content::addView)
        stopPending = button("取消这次安排并停止已开始的操作") { sendPending(true) }.also(
            content::addView,
        )
        content.addView(
            button("刷新定时操作") {
                read(false)
            },
        )
        rows = column().also(content::addView)
        content.addView(
            button("更早的安排") {
                if (next != null) read(true)
            },
        )
        // Prefills the form from a draft. The goal is cut to 12000 characters, the same limit
        // newSchedule enforces, and an unknown kind gives index -1, which is coerced to 0, the
        // delay kind.
        intent.getStringExtra(EXTRA_GOAL)?.let { draftGoal ->
            goal.setText(draftGoal.take(12000))
            kind.setSelection(
                kinds.indexOf(
                    intent.getStringExtra(EXTRA_KIND),
                ).coerceAtLeast(0),
            )
            // For once, the day offset is added to today in the zone typed in the timezone field;
            // an offset of 1 with time 08:30 gives tomorrow's date followed by 08:30. A missing
            // offset of -1 clears the field, so the user must pick a date.
            intent.getStringExtra(EXTRA_TIME)?.let { time ->
                if (intent.getStringExtra(EXTRA_KIND) == "once") {
                    val date = intent.getIntExtra(EXTRA_DAY, -1)
                    if (date >= 0) {
                        val calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone.text.toString()))
                        calendar.add(Calendar.DATE, date)
                        moment.setText(
                            SimpleDateFormat(
                                "yyyy-MM-dd",
                                Locale.CHINA,
                            ).apply { timeZone = calendar.timeZone }.format(calendar.time) +
                                    " " + time,
                        )
                    } else {
                        moment.setText("")
                    }
                } else {
                    moment.setText(time)
                }
            }
            // A delay of zero or less, including the -1 default for no delay, leaves the interval
            // field at its default.
            intent.getIntExtra(EXTRA_DELAY, -1).takeIf { it > 0 }?.let {
                interval.setText(it.toString())
            }
            notice.text = "检查要做的事、云机和时间后再保存。未确认的日期不会自动采用今天。"
        }
        // These fields were first added to content by field, so they and their labels are moved
        // into the advanced container.
        listOf(timezone, validity, maximum, timeout).forEach {
            fieldLabels[it]?.let { label ->
                content.removeView(label)
                advanced.addView(label)
            }
            content.removeView(it)
            advanced.addView(it)
        }
        content.removeView(catchup)
        advanced.addView(catchup)
        advanced.visibility = View.GONE
        // The toggle is inserted at create's index, and then advanced at create's new index, which
        // gives the order toggle, advanced section, save button.
        content.addView(
            button("更多设置") {
                advanced.visibility =
                    if (advanced.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            },
            content.indexOfChild(create),
        )
        content.addView(advanced, content.indexOfChild(create))
        // Shows only the inputs a kind uses, with their labels. Weekly shows the time and
        // weekdays; yearly shows the time, month days and months; delay and interval show only
        // minutes.
        kind.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                value: View?,
                index: Int,
                id: Long,
            ) {
                val selected = kinds[index]
                interval.visibility = if (selected == "delay" || selected == "interval") {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                fieldLabels[interval]?.visibility = interval.visibility
                moment.visibility = if (
                    selected in setOf(
                        "once",
                        "daily",
                        "weekly",
                        "monthly",
                        "yearly",
                    )
                ) View.VISIBLE else View.GONE
                fieldLabels[moment]?.visibility = moment.visibility
                weekdays.visibility = if (selected == "weekly") {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                fieldLabels[weekdays]?.visibility = weekdays.visibility
                monthdays.visibility = if (
                    selected in setOf(
                        "monthly",
                        "yearly",
                    )
                ) View.VISIBLE else View.GONE
                fieldLabels[monthdays]?.visibility = monthdays.visibility
                months.visibility = if (selected == "yearly") {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                fieldLabels[months]?.visibility = months.visibility
                fieldLabels[moment]?.text =
                    if (selected == "once") "执行日期与时间" else "每天几点执行"
                // A one-off run needs a full date; recurring kinds only keep a time of day.
                if (selected == "once") {
                    if (!moment.text.contains('-')) {
                        moment.setText("")
                    }
                } else if (moment.text.contains('-')) {
                    moment.setText("09:00")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
        // Not focusable, so the value comes from the pickers in the expected format instead of
        // free typing.
        moment.isFocusable = false
        moment.contentDescription = "选择执行日期与时间"
        moment.setOnClickListener {
            // Calendar in the zone named in the timezone field; java.util.TimeZone falls back to
            // GMT for an unknown id.
            val calendar = Calendar.getInstance(
                TimeZone.getTimeZone(timezone.text.toString()),
            )
            fun showTime() {
                TimePickerDialog(
                    this,
                    { _, hour, minute ->
                        calendar.set(Calendar.HOUR_OF_DAY, hour)
                        calendar.set(Calendar.MINUTE, minute)
                        val format =
                            if (
                                kinds[kind.selectedItemPosition] == "once"
                            ) "yyyy-MM-dd HH:mm" else "HH:mm"
                        moment.setText(
                            SimpleDateFormat(
                                format, Locale.CHINA,
                            ).apply { timeZone = calendar.timeZone }.format(calendar.time),
                        )
                    },
                    calendar.get(
                        Calendar.HOUR_OF_DAY,
                    ),
                    calendar.get(Calendar.MINUTE),
                    true,
                ).show()
            }
            // For once, the date picker sets the date first and then opens the time picker.
            // set(year, month, day) keeps the current hour and minute, which become the time
            // picker's defaults.
            if (kinds[kind.selectedItemPosition] == "once") {
                DatePickerDialog(
                    this,
                    { _, year, month, day ->
                        calendar.set(year, month, day)
                        showTime()
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DATE),
                ).show()
            } else {
                showTime()
            }
        }
        styling.prepare(content)
        setContentView(
            ScrollView(this).apply {
                setBackgroundColor(styling.color(R.color.runtime_sheet))
                addView(content)
            },
        )
        // Startup sequence: titles, stored request, workflow source, devices, session, then the
        // first page. A stored entry must have exactly the keys session, body and cancel with the
        // expected types. If any step here throws, readable stays false and the notice explains
        // that only reading and stopping remain possible.
        work {
            titles = runCatching {
                withContext(Dispatchers.IO) { readTitleJson() } ?: JsonObject()
            }
                .getOrDefault(JsonObject())
            try {
                pending = withContext(Dispatchers.IO) { readDocumentJson() }
                pending?.let {
                    protocol(it.keySet() == setOf("session", "body", "cancel"))
                    runtimeId(RuntimeJson.string(RuntimeJson.field(it, "session")))
                    RuntimeJson.obj(RuntimeJson.field(it, "body"))
                    RuntimeJson.bool(RuntimeJson.field(it, "cancel"))
                }
                readable = true
            } catch (ignored: Exception) {
                notice.text = "本机原请求恢复信息无法读取；禁止新建，仍可读取和停止已有计划。"
            }
            // With a workflow source, the goal field is locked to its title and the source's
            // devices are added to the selection.
            workflowSource =
                withContext(Dispatchers.IO) {
                    readWorkflowSource()
                }
            workflowSource?.let { source ->
                goal.setText("已发布流程：${source.title}")
                goal.isEnabled = false
                equipment += source.equipment
                content.addView(
                    text(
                        "固定发布来源：${source.title} · v${source.workflow.version} · 云机 " +
                                source.equipment.joinToString("、"),
                    ),
                )
            }
            // retainAll runs after the source devices are added, so those ids are also dropped
            // when the account's pads do not include them.
            val devices = AiDeviceCache.getDevices()
            val pads =
                devices.flatMap { it.userPads }
            // Drops preselected ids that no longer belong to the account.
            equipment.retainAll(pads.map { it.equipmentId.toString() }.toSet())
            // Checkboxes appear only without a workflow source: pads are deduplicated by id and
            // limited to the first 32, and ids of zero or less are skipped.
            if (workflowSource == null) {
                devices.flatMap { it.userPads }.distinctBy { it.equipmentId }.take(32)
                    .forEach { pad ->
                        if (pad.equipmentId > 0) {
                            targets.addView(
                                CheckBox(this@RuntimeSchedulesActivity).apply {
                                    text =
                                        pad.padName?.takeIf { it.isNotBlank() }
                                            ?: "云机 ${pad.equipmentId}"
                                    isChecked =
                                        pad.equipmentId.toString() in equipment
                                    setOnCheckedChangeListener { _, checked ->
                                        val key = pad.equipmentId.toString()
                                        if (checked) equipment += key else equipment -= key
                                    }
                                },
                            )
                        }
                    }
            }
            session =
                workflowSource?.session ?: owner.api.currentSession()
            val restored = pending
            // A restored entry already marked for cancel is sent again at once, as long as it was
            // read correctly.
            if (restored != null && readable && RuntimeJson.bool(RuntimeJson.field(restored, "cancel"))) sendPending(true)
            if (session != null) {
                read(false)
            }
        }
    }

    /**
     * owner is unset only when onCreate finished early. The loop checks the owner every 500 ms and
     * finishes the screen after clearing it once the owner stops being current.
     */
    override fun onStart() {
        super.onStart()
        if (!this::owner.isInitialized) return
        monitor =
            ui.launch {
                while (isActive) {
                    delay(500)
                    if (!owner.current()) {
                        content.removeAllViews()
                        finish()
                        return@launch
                    }
                }
            }
    }

    /**
     * Polling runs only while the activity is started; onStart launches a fresh loop.
     */
    override fun onStop() {
        monitor?.cancel()
        monitor = null
        super.onStop()
    }

    /**
     * Cancels every coroutine started through work, read or the monitor.
     */
    override fun onDestroy() {
        ui.cancel()
        super.onDestroy()
    }

    /**
     * Returns before the views exist. Save needs a current owner, new tasks enabled, a readable
     * store, no pending entry and no save in progress. Check and stop are visible only with a
     * pending entry; check is disabled while saving, but stop stays enabled.
     */
    internal fun update() {
        if (!this::create.isInitialized) return
        create.isEnabled =
            owner.current() && RuntimeTaskOwner.newTasksEnabled() && readable &&
                    pending == null && !creating
        retry.visibility = if (pending == null) View.GONE else View.VISIBLE
        stopPending.visibility = retry.visibility
        retry.isEnabled = !creating
    }

    /**
     * Splits on ASCII and full-width commas and removes duplicates, so "1，3,3" gives [1, 3]. A
     * blank or non-numeric part makes toInt throw, and ranges are not checked here.
     */
    private fun integers(value: String) =
        value.split(',', '，').map {
            val parsed = it.trim().toInt()
            parsed
        }.distinct()
            .also { protocol(it.isNotEmpty()) }

    /**
     * Builds the rule JSON from the visible fields; the zone must be one of
     * TimeZone.getAvailableIDs. Catch-up sends misfire catch_up with 600 seconds; otherwise it
     * sends skip with 10.
     */
    private fun rule(): JsonObject {
        val selected = kinds[kind.selectedItemPosition]
        val zone =
            timezone.text.toString()
                .trim()
        protocol(
            zone in
                    TimeZone.getAvailableIDs(),
        )
        return JsonObject().apply {
            addProperty("kind", selected)
            addProperty("timezone", zone)
            addProperty("misfire", if (catchup.isChecked) "catch_up" else "skip")
            addProperty("catchup_seconds", if (catchup.isChecked) 600 else 10)
            when (selected) {
                "delay", "interval" -> {
                    val key = if (
                        selected == "delay"
                    ) "delay_seconds" else "interval_seconds"
                    // Minutes from 1 to 525600 are accepted and sent as seconds, so 10 becomes
                    // 600.
                    val minutes = interval.text.toString().toLong()
                    protocol(minutes in 1..525600)
                    addProperty(key, minutes * 60)
                }

                "once" -> {
                    // The text must match the date-time pattern exactly. Non-lenient parsing in
                    // the chosen zone then rejects values such as month 13, and at_ms is epoch
                    // milliseconds.
                    protocol(moment.text.toString().trim().matches(Regex("[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}")))
                    val parsed =
                        SimpleDateFormat(
                            "yyyy-MM-dd HH:mm",
                            Locale.CHINA,
                        )
                        .apply {
                            timeZone = TimeZone.getTimeZone(zone)
                            isLenient = false
                        }.parse(moment.text.toString().trim())
                    addProperty("at_ms", parsed.time)
                }

                else -> {
                    // Recurring kinds need HH:mm within range, so "09:00" gives hour 9 and minute
                    // 0 while "24:00" is rejected.
                    val parts = moment.text.toString().trim().split(':')
                    protocol(parts.size == 2 && parts[0].toInt() in 0..23 && parts[1].toInt() in 0..59)
                    addProperty("hour", parts[0].toInt())
                    addProperty("minute", parts[1].toInt())
                    if (selected == "weekly") {
                        add(
                            "weekdays",
                            JsonArray().apply {
                                integers(weekdays.text.toString()).forEach(::add)
                            },
                        )
                    }
                    if (selected in setOf("monthly", "yearly")) {
                        add(
                            "monthdays",
                            JsonArray().apply {
                                integers(monthdays.text.toString()).forEach(::add)
                            },
                        )
                    }
                    if (selected == "yearly") add(
                        "months",
                        JsonArray().apply {
                            integers(months.text.toString())
                                .forEach(::add)
                        },
                    )
                }
            }
        }
    }

    /**
     * Checks the form before asking for confirmation. The goal is rejected when
     * runtimeScheduleDraft returns a draft for it. rule is built once only to catch any exception,
     * which is shown as a time or date error. Only the dialog's positive button calls newSchedule.
     */
    private fun confirmNewSchedule() {
        if (goal.text.isBlank()) {
            goal.error = "先告诉我想做什么"
            goal.requestFocus()
            return
        }
        if (runtimeScheduleDraft(goal.text.toString()) != null) {
            goal.error = "这里只填写要做的事，时间请在下面选择"
            goal.requestFocus()
            return
        }
        try {
            rule()
        } catch (ignored: Exception) {
            notice.text = "请检查执行时间和日期。"
            return
        }
        styling.dialog()
            .setTitle("保存这项定时操作？")
            .setMessage(
                "${goal.text}\n\n" +
                        (
                        if (equipment.isEmpty()) {
                            "未选择云机：仅用于账户查询"
                        } else {
                            "已选择 ${equipment.size} 台云机"
                        }
                        ) +
                        "\n${kind.selectedItem} · ${
                            if (
                                kinds[kind.selectedItemPosition] in setOf(
                                    "delay", "interval",
                                )
                            ) "${interval.text} 分钟" else moment.text
                        }\n时区：${timezone.text}",
            )
            .setNegativeButton("再改一下", null)
            .setPositiveButton("保存") { _, _ -> newSchedule() }
            .show()
    }

    /**
     * Repeats the guards, because the dialog can be confirmed after state has changed. creating is
     * set and update runs before the launch, so save is disabled at once.
     */
    private fun newSchedule() {
        if (pending != null || creating || !readable || !RuntimeTaskOwner.newTasksEnabled()) return
        creating = true
        update()
        work {
            try {
            val source = workflowSource
            val message =
                source?.let { "已发布流程：${it.title}" } ?: goal.text.toString().trim()
            protocol(message.isNotBlank() && message.length <= 12_000)
            val rule = rule()
            val days = validity.text.toString().toLong()
            protocol(days in 1..365)
            val minutes = timeout.text.toString().toLong()
            protocol(minutes in 1..720)
            // With a workflow source, a timeout over 15 minutes stops here without storing
            // anything. The return also skips sendPending, and finally clears creating.
            if (source != null && minutes > 15) {
                notice.text = "固定发布流程每次最长900秒（15分钟），请明确选择1–15分钟；没有自动缩短。"
                return@work
            }
            val body =
                JsonObject().apply {
                    // A fresh random request_id is generated for each save attempt; the stored
                    // entry keeps it for later resends.
                    addProperty("request_id", "schedule-request:${UUID.randomUUID()}")
                    addProperty("message", message)
                    add(
                        "equipment_ids",
                        JsonArray().apply {
                            equipment.forEach(::add)
                        },
                    )
                    add("rule", rule)
                    // Expiry is now plus days times 86,400,000 ms, so 7 days adds 604,800,000 ms.
                    addProperty(
                        "expires_ms",
                        System.currentTimeMillis() + days * 86_400_000,
                    )
                    // once and delay always send 1; other kinds take the maximum field, which must
                    // parse as an integer.
                    addProperty(
                        "max_runs",
                        if (
                            rule["kind"].asString in setOf("once", "delay")
                        ) 1 else maximum.text.toString().toInt(),
                    )
                    addProperty("run_timeout_seconds", minutes * 60)
                    if (source != null) {
                        add("workflow", source.workflow.json())
                    }
                }
            // For once, the time must lie in the future and before expiry; with a validity of 1
            // day, a time two days ahead fails.
            protocol(body["max_runs"].asInt in 1..1000)
            if (rule["kind"].asString == "once") {
                protocol(
                    rule["at_ms"].asLong >
                            System.currentTimeMillis() &&
                            rule["at_ms"].asLong < body["expires_ms"].asLong,
                )
            }
            // The workflow source's session wins, then the cached session, then a newly ensured
            // account session, which is cached.
            val targetSession =
                source?.session
                    ?: session ?: owner.api.ensureAccountSession().also { session = it }
            // Stored locally first so an unconfirmed request can be checked or cancelled later.
            val entry =
                JsonObject().apply {
                    addProperty("session", targetSession)
                    add("body", body)
                    addProperty("cancel", false)
                }
            val current = entry
            // The entry is written on the IO dispatcher before pending is set. If the write
            // throws, pending stays null and work shows the unconfirmed notice.
            withContext(Dispatchers.IO) {
                writeEncodedSchedule(current.toString())
            }
            pending = current
            goal.setText("")
            } finally {
                // creating is cleared before sendPending, whose guard skips non-cancel sends while
                // it is true.
                creating = false
            }
            sendPending(false)
        }
    }

    /**
     * Captures the current entry. A normal send is skipped while a save is in progress, but a
     * cancel can always be sent.
     */
    internal fun sendPending(cancel: Boolean) {
        val current = pending ?: return
        if (!cancel && creating) return
        work { sendPendingBody(cancel, current) }
    }

    /**
     * A fresh read clears the list and starts from the first page; an older read passes the stored
     * cursor and appends. Without any session it does nothing.
     */
    internal fun read(older: Boolean) {
        work {
            val current = session ?: owner.api.currentSession() ?: return@work
            session = current
            val page = owner.api.scheduleList(current, if (older) next else null)
            if (!older) rows.removeAllViews()
            page.items.forEach { render(it) }
            next = page.next
            notice.text = "已读取计划。未知执行结果不会显示为已停止。"
        }
    }

    /**
     * Builds one card per schedule with its title, state, run count, rule summary and action
     * buttons. The title must be a JSON string, or the generic title is used.
     */
    private fun render(schedule: RuntimeSchedule) {
        val card =
            column().apply {
                setPadding(dp(16), dp(12), dp(16), dp(16))
                background =
                    styling.shape(
                        styling.color(R.color.runtime_card),
                        20,
                        styling.color(
                            R.color.runtime_border,
                        ),
                    )
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply { topMargin = dp(16) }
            }
        val title = titles[schedule.id]?.let {
            runCatching { RuntimeJson.string(it) }.getOrNull()
        } ?: "定时操作"
        card.addView(
            text(title).apply {
                textSize = 17f
                setTypeface(null, Typeface.BOLD)
            },
        )
        // Any state outside the four known values is shown as still being checked.
        card.addView(
            text(
                when (schedule.state) {
                    "ACTIVE" -> "已开启"
                    "PAUSED" -> "已关闭自动执行"
                    "ARCHIVED" -> "已结束"
                    "EXPIRED" -> "安排已结束"
                    else -> "正在核对状态"
                } + " · 已执行 ${schedule.count} 次",
            ),
        )
        val rule = schedule.rule
        val selected = rule["kind"].asString
        val labelPart = mapOf(
            "delay" to "延后执行", "once" to "执行一次", "interval" to "间隔执行", "daily" to "每天",
            "weekly" to "每周", "monthly" to "每月", "yearly" to "每年",
        )[selected] ?: "定时执行"
        // Recurring kinds show zero-padded time, so hour 7 and minute 5 give " 07:05". once is
        // formatted in the rule's own zone, and 600 interval seconds show as 10 minutes.
        val timePart = when (selected) {
            "daily", "weekly", "monthly", "yearly" ->
                " %02d:%02d".format(rule["hour"].asInt, rule["minute"].asInt)

            "once" -> SimpleDateFormat(" MM月dd日 HH:mm", Locale.CHINA).apply {
                timeZone = TimeZone.getTimeZone(rule["timezone"].asString)
            }.format(Date(rule["at_ms"].asLong))
            else -> " · ${(rule[if (selected == "delay") "delay_seconds" else "interval_seconds"]?.asLong ?: 0L) / 60} 分钟"
        }
        card.addView(text("$labelPart$timePart · ${rule["timezone"]?.asString ?: "Asia/Shanghai"}"))
        // One result button for each instance of the schedule.
        schedule.instances.forEach { instance ->
            card.addView(button("查看这次执行结果") { work { openScheduleRun(schedule, instance) } })
        }
        // Status is always offered, pause only when active, resume only when paused, archive
        // unless archived, and stop-current only when instances exist.
        val actions = buildList {
            add("刷新状态" to "status")
            if (schedule.state == "ACTIVE") add("关闭自动执行" to "pause")
            if (schedule.state == "PAUSED") add("开启自动执行" to "resume")
            if (
                schedule.state !=
                "ARCHIVED"
            ) add("结束这项安排" to "archive")
            if (schedule.instances.isNotEmpty()) add(
                "停止当前操作" to "stop-current",
            )
        }
        actions.forEach { (label, command) ->
            card.addView(
                button(label) {
                    // A workflow schedule whose timeout exceeds 900 seconds is not resumed from
                    // here. Archive and stop-current need confirmation; other commands are sent
                    // directly. Resume is disabled while new tasks are disabled.
                    if (command == "resume" && schedule.workflow != null && schedule.timeoutSeconds > 900) {
                        notice.text = "这项快捷操作超出每次 15 分钟的限制，请调整后重新安排。"
                    } else if (command in setOf("archive", "stop-current")) {
                        styling.dialog()
                            .setTitle("$label？")
                            .setMessage(
                                if (command == "archive") {
                                    "以后不会再自动执行。已经开始的操作需要单独停止。"
                                } else "只停止当前操作，以后仍按定时安排执行。",
                            )
                            .setNegativeButton("返回", null)
                            .setPositiveButton(label) { _, _ -> submitAction(schedule, command) }
                            .show()
                    } else {
                        submitAction(schedule, command)
                    }
                }.apply { isEnabled = command != "resume" || RuntimeTaskOwner.newTasksEnabled() },
            )
        }
        rows.addView(card)
    }

    private fun submitAction(
        schedule: RuntimeSchedule,
        command: String,
    ) {
        work { submitScheduleAction(schedule, command) }
    }

    companion object {
        private const val EXTRA_EQUIPMENT = "draft_equipment"

        /**
         * Per-user private document named schedule-workflow-source, under the same scope as the
         * schedule documents.
         */
        internal fun sourceDocument(owner: RuntimeTaskOwner): RuntimePrivateDocument =
            RuntimeAndroidCache.document(
                RuntimeCacheScope("https://api.example", owner.identity.userId),
                "schedule-workflow-source",
            )

        /**
         * Does nothing when the runtime is disabled. Missing draft offsets are sent as -1, which
         * onCreate treats as absent. NEW_TASK lets callers start it from a non-activity context.
         */
        internal fun open(
            context: Context,
            draft: RuntimeScheduleDraft? = null,
            equipment: List<String> = emptyList(),
        ) {
            if (!RuntimeTaskOwner.enabled()) return
            context.startActivity(
                Intent(
                    context,
                    RuntimeSchedulesActivity::class.java,
                )
                    .apply {
                        draft?.let {
                            putExtra(EXTRA_GOAL, it.goal)
                            putExtra(EXTRA_KIND, it.kind)
                            putExtra(EXTRA_TIME, it.time)
                            putExtra(EXTRA_DAY, it.dayOffset ?: -1)
                            putExtra(EXTRA_DELAY, it.delayMinutes ?: -1)
                        }
                        putStringArrayListExtra(EXTRA_EQUIPMENT, ArrayList(equipment))
                    }.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK,
                    ),
            )
        }

        /**
         * check throws IllegalStateException unless the owner is current and both features are
         * enabled. The source is written on IO, and the screen opens only if the owner is still
         * current after the write.
         */
        internal suspend fun openWorkflow(
            context: Context,
            owner: RuntimeTaskOwner,
            source: RuntimeScheduleWorkflowSource,
        ) {
            check(owner.current() && RuntimeTaskOwner.enabled() && RuntimeTaskOwner.workshopEnabled())
            withContext(Dispatchers.IO) {
                writeWorkflowSource(owner, source)
            }
            if (owner.current()) {
                open(context)
            }
        }

        private const val EXTRA_GOAL = "draft_goal"
        private const val EXTRA_KIND = "draft_kind"
        private const val EXTRA_TIME = "draft_time"
        private const val EXTRA_DAY = "draft_day"
        private const val EXTRA_DELAY = "draft_delay"
    }
}
