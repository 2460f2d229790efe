/*
 * Lets the user pick an hour and minute on two looping scroll wheels and a set of repeat weekdays,
 * then creates or updates a timed reboot task over HTTP. Callers enter through start, which passes
 * equipment ids for a new task, or startEdit, which passes a task id and initial values. setUp
 * reads those extras into the selected* fields, which the wheel scroll listeners and the weekday
 * dialog then overwrite. The complete button builds the same schedule rule from those fields for
 * both create and update, choosing between them by whether taskId differs from -1. On success the
 * setting layout is replaced in place by a success layout showing the next fire time.
 */
package cn.elnonia.app.home.timingreboot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityTimingRebootSettingBinding
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.TimingRebootCreateRequest
import cn.elnonia.app.service.vo.TimingRebootScheduleRule
import cn.elnonia.app.service.vo.TimingRebootTarget
import cn.elnonia.app.service.vo.TimingRebootUpdateRequest
import com.blankj.utilcode.util.ToastUtils
import com.britenia.baseview.BaseCompatActivity
import java.util.Calendar
import kotlinx.coroutines.launch

/**
 * 定时重启 - 设置时间页
 *
 * 入参通过 Intent Extra 传递：
 *   - EXTRA_TASK_ID      : Long，-1 表示新建，其他值表示修改
 *   - EXTRA_EQUIPMENT_IDS: LongArray，新建时使用
 *   - EXTRA_TARGET_COUNT : Int，修改时用于展示设备数量
 *   - EXTRA_INIT_HOUR    : Int
 *   - EXTRA_INIT_MINUTE  : Int
 *   - EXTRA_INIT_WEEK_DAYS : IntArray（1=周一 … 7=周日）
 */
class TimingRebootSettingActivity : BaseCompatActivity<ActivityTimingRebootSettingBinding>() {

    /**
     * These keys are written by start and startEdit and read back in setUp, so both sides must use
     * the same constants.
     */
    companion object {
        private const val EXTRA_TASK_ID       = "extra_task_id"
        private const val EXTRA_EQUIPMENT_IDS = "extra_equipment_ids"
        private const val EXTRA_TARGET_COUNT  = "extra_target_count"
        private const val EXTRA_INIT_HOUR     = "extra_init_hour"
        private const val EXTRA_INIT_MINUTE   = "extra_init_minute"
        private const val EXTRA_INIT_WEEK_DAYS = "extra_init_week_days"

        /**
         * 新建定时重启任务
         * @param equipmentIds 选中的设备 ID 列表
         */
        fun start(context: Context, equipmentIds: List<Long>) {
            // No task id is put here, so setUp reads the default -1 and treats the page as a new
            // task, and the initial hour falls back to the current hour.
            context.startActivity(Intent(context, TimingRebootSettingActivity::class.java).apply {
                putExtra(EXTRA_EQUIPMENT_IDS, equipmentIds.toLongArray())
            })
        }

        /**
         * 修改已有定时重启任务
         */
        fun startEdit(
            context: Context,
            taskId: Long,
            targetCount: Int,
            hour: Int,
            minute: Int,
            weekDays: List<Int>,
        ) {
            // No equipment ids are put in edit mode, so equipmentIds stays empty and the shown
            // device count comes from targetCount instead.
            context.startActivity(Intent(context, TimingRebootSettingActivity::class.java).apply {
                putExtra(EXTRA_TASK_ID,        taskId)
                putExtra(EXTRA_TARGET_COUNT,   targetCount)
                putExtra(EXTRA_INIT_HOUR,      hour)
                putExtra(EXTRA_INIT_MINUTE,    minute)
                putExtra(EXTRA_INIT_WEEK_DAYS, weekDays.toIntArray())
            })
        }
    }

    // ── 页面状态 ──────────────────────────────────────────────────────────────
    private var taskId:       Long      = -1L
    /**
     * Used only when creating; each id becomes one TimingRebootTarget in the request.
     */
    private var equipmentIds: List<Long> = emptyList()
    private var selectedHour:        Int = 0
    private var selectedMinute:      Int = 0
    /**
     * Holds day numbers 1 (Monday) to 7 (Sunday); a list of all seven is treated as every day when
     * both the text and the request are built.
     */
    private var selectedWeekDays:    List<Int> = listOf(1, 2, 3, 4, 5, 6, 7)

    override fun inflateViewBinding(inflater: LayoutInflater) =
        ActivityTimingRebootSettingBinding.inflate(inflater)

    override fun setUp(savedInstanceState: Bundle?) {
        // ── 1. 读取 Intent 参数 ───────────────────────────────────────────────
        taskId       = intent.getLongExtra(EXTRA_TASK_ID, -1L)
        equipmentIds = intent.getLongArrayExtra(EXTRA_EQUIPMENT_IDS)?.toList() ?: emptyList()

        // Without extras the hour defaults to the device's current hour and the minute to 0, so a
        // new task opened at 14:37 starts at 14:00.
        val initHour       = intent.getIntExtra(EXTRA_INIT_HOUR,   Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
        val initMinute     = intent.getIntExtra(EXTRA_INIT_MINUTE, 0)
        val initWeekDays   = intent.getIntArrayExtra(EXTRA_INIT_WEEK_DAYS)?.toList()
            ?: listOf(1, 2, 3, 4, 5, 6, 7)

        // The fields are seeded here because the wheels report a value only after a scroll
        // settles; if the user never touches a wheel, this initial value is what gets submitted.
        selectedHour     = initHour
        selectedMinute   = initMinute
        selectedWeekDays = initWeekDays
        val isEdit = taskId != -1L

        // ── 2. 标题 ──────────────────────────────────────────────────────────
        mBinding.settingTitle.titleText.text = getString(R.string.timing_reboot_setting_title)
        mBinding.settingTitle.iconBackIcon.setOnClickListener { finish() }

        // ── 3. 设备数量 ──────────────────────────────────────────────────────
        val count = if (isEdit) intent.getIntExtra(EXTRA_TARGET_COUNT, 0) else equipmentIds.size
        // When creating, the count is the size of the passed id list; when editing it is the
        // extra, which defaults to 0 if missing.
        mBinding.tvDeviceCount.text = getString(R.string.timing_reboot_selected_devices, count)

        // ── 4. 时/分滚轮 ─────────────────────────────────────────────────────
        setupTimePicker(mBinding.rvHour, 24, initHour) { hour ->
            selectedHour = hour
        }
        // Each wheel's callback writes only its own field, so the hour and minute change
        // independently.
        setupTimePicker(mBinding.rvMinute, 60, initMinute) { minute ->
            selectedMinute = minute
        }

        // ── 5. 重复日期文本 ───────────────────────────────────────────────────
        updateWeekDaysText()

        // ── 6. 重复日期点击 → 选择弹窗 ───────────────────────────────────────
        mBinding.clRepeat.setOnClickListener {
            // The dialog starts from the current selection; only onConfirm replaces
            // selectedWeekDays and refreshes the repeat text.
            WeekdayPickerDialog().apply {
                setInitialDays(selectedWeekDays)
                onConfirm = { days ->
                    selectedWeekDays = days
                    updateWeekDaysText()
                }
            }.show(supportFragmentManager, "WeekdayPickerDialog")
        }

        // ── 7. 完成按钮 ──────────────────────────────────────────────────────
        mBinding.btnComplete.setOnClickListener {
            if (isEdit) doUpdateTask() else doCreateTask()
        }
    }

    // ── 滚轮初始化 ────────────────────────────────────────────────────────────

    private fun setupTimePicker(
        rv: RecyclerView,
        count: Int,
        initValue: Int,
        onValueChanged: (Int) -> Unit,
    ) {
        // 重复倍数，实现"无限循环"的错觉，方便首尾连通
        val repeatTimes = 1000
        // The list has count * repeatTimes rows (24000 for hours, 60000 for minutes), so the user
        // can scroll far in either direction before reaching an end.
        val adapter = TimePickerAdapter(count, count * repeatTimes)
        rv.adapter      = adapter
        val layoutManager = LinearLayoutManager(this)
        rv.layoutManager = layoutManager

        // 吸附：每次滑动停留在整格，不会停在两个数字中间
        val snapHelper = LinearSnapHelper()
        // The same snap helper is reused in the scroll listener to find the row that ended up
        // centred.
        snapHelper.attachToRecyclerView(rv)

        // 等布局确定了 RecyclerView 高度，再设置 padding 和初始位置
        rv.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener stays attached until a layout pass gives a non-zero height, then
                // removes itself so the padding and initial scroll run only once.
                if (rv.height == 0) return
                rv.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // padding = (容器高度 - 单格高度) / 2，让第一个/最后一个数字也能居中
                val itemHeightPx = (44 * resources.displayMetrics.density + 0.5f).toInt()
                val padding = (rv.height - itemHeightPx) / 2
                rv.setPadding(0, padding, 0, padding)
                rv.clipToPadding = false

                // 滚动到中间的初始值位置
                val targetIndex = (count * (repeatTimes / 2)) + initValue
                // Posted so the scroll runs after the new padding is applied; offset 0 places the
                // row at the top edge of the padded area, which is the vertical centre.
                rv.post {
                    layoutManager.scrollToPositionWithOffset(targetIndex, 0)
                }
            }
        })

        // 监听滚动停止事件，回调选中值 (处理循环逻辑)
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Returns the child nearest the centre, or null when no child is laid out, in
                    // which case no value is reported.
                    val centerView = snapHelper.findSnapView(layoutManager)
                    centerView?.let {
                        val position = layoutManager.getPosition(it)
                        if (position != RecyclerView.NO_POSITION) {
                            // position 是循环后的索引，取模得到真实的数值 (0 ~ count-1)
                            val realValue = position % count
                            onValueChanged(realValue)
                        }
                    }
                }
            }
        })
    }

    // ── 文本更新 ──────────────────────────────────────────────────────────────

    private fun updateWeekDaysText() {
        // The order matches day numbers 1 to 7, so each day maps to index day - 1.
        val weekDayNames = listOf(
            getString(R.string.timing_reboot_weekday_mon),
            getString(R.string.timing_reboot_weekday_tue),
            getString(R.string.timing_reboot_weekday_wed),
            getString(R.string.timing_reboot_weekday_thu),
            getString(R.string.timing_reboot_weekday_fri),
            getString(R.string.timing_reboot_weekday_sat),
            getString(R.string.timing_reboot_weekday_sun),
        )
        // Exactly seven days shows the "every day" label; any other list, even an empty one, is
        // joined in its stored order.
        mBinding.tvRepeatDays.text = if (selectedWeekDays.size == 7) {
            getString(R.string.timing_reboot_weekday_all)
        } else {
            selectedWeekDays.joinToString("、") { weekDayNames[it - 1] }
        }
    }

    // ── API 调用：新建 ────────────────────────────────────────────────────────

    private fun doCreateTask() {
        // The hour 9 and minute 5 give the run time "09:05:00", and the task name is built from
        // "09:05".
        val runTime   = String.format("%02d:%02d:00", selectedHour, selectedMinute)
        val taskName  = getString(
            R.string.timing_reboot_task_name_format,
            String.format("%02d:%02d", selectedHour, selectedMinute)
        )
        // All seven days sends type 2 with only the time; any other size, including empty, sends
        // type 3 with the day list.
        val runType   = if (selectedWeekDays.size == 7) 2 else 3
        val rules     = if (runType == 2) {
            TimingRebootScheduleRule(runTime)
        } else {
            TimingRebootScheduleRule(runTime, selectedWeekDays)
        }

        val request = TimingRebootCreateRequest(
            taskName = taskName,
            runType  = runType,
            scheduleRules = rules,
            targets  = equipmentIds.map { TimingRebootTarget(it) },
        )

        // The coroutine is tied to this activity's lifecycle; loading is shown before the call and
        // dismissed after it, whatever the outcome.
        lifecycleScope.launch {
            showCommonLoading()
            val res = httpCall2 { createTimingRebootTask(request) }
            dismissLoading()
            // Success needs both an ok status and non-null data; a missing nextFireTime is shown
            // as empty text.
            if (res.isOk() && res.data != null) {
                showSuccessView(res.data.nextFireTime ?: "", isUpdate = false)
            } else {
                // Shows the server message when it is not blank, otherwise a generic request
                // error.
                ToastUtils.showShort(res.msg.ifBlank { getString(R.string.commons_request_error) })
            }
        }
    }

    // ── API 调用：修改 ────────────────────────────────────────────────────────

    private fun doUpdateTask() {
        // Builds the time, name, type and rule exactly as doCreateTask does, so both paths send
        // the same schedule for the same selection.
        val runTime  = String.format("%02d:%02d:00", selectedHour, selectedMinute)
        val taskName = getString(
            R.string.timing_reboot_task_name_format,
            String.format("%02d:%02d", selectedHour, selectedMinute)
        )
        val runType = if (selectedWeekDays.size == 7) 2 else 3
        val rules   = if (runType == 2) {
            TimingRebootScheduleRule(runTime)
        } else {
            TimingRebootScheduleRule(runTime, selectedWeekDays)
        }

        // Arguments are positional and must follow the constructor's parameter order; the last one
        // is passed as null.
        val request = TimingRebootUpdateRequest(
            taskId,
            taskName,
            runType,
            rules,
            null,
        )

        lifecycleScope.launch {
            showCommonLoading()
            val res = httpCall2 { updateTimingRebootTask(request) }
            dismissLoading()
            if (res.isOk() && res.data != null) {
                showSuccessView(res.data.nextFireTime ?: "", isUpdate = true)
            } else {
                ToastUtils.showShort(res.msg.ifBlank { getString(R.string.commons_request_error) })
            }
        }
    }

    // ── 成功页 ────────────────────────────────────────────────────────────────

    private fun showSuccessView(nextFireTime: String, isUpdate: Boolean) {
        // The success view replaces the setting layout within this same activity rather than
        // opening a new screen.
        mBinding.layoutSetting.visibility  = View.GONE
        mBinding.layoutSuccess.visibility  = View.VISIBLE

        mBinding.tvSuccessTitle.text = if (isUpdate)
            getString(R.string.timing_reboot_success_update_desc)
        else
            getString(R.string.timing_reboot_success_create_desc)

        mBinding.tvNextFireTime.text = nextFireTime

        // Both buttons close this activity; the task list button first opens the task list.
        mBinding.btnGotIt.setOnClickListener {
            finish()
        }
        mBinding.btnViewTaskList.setOnClickListener {
            TimingRebootTaskListActivity.start(this)
            finish()
        }
    }
}
