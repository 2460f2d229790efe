/*
 * Shows the timing-reboot tasks as a paged list, optionally filtered to one equipment id, and lets
 * the user switch, edit or delete each task. Every fetch goes through loadTasks, which asks
 * httpCall2 for a page, adds the records to taskList and gives the adapter a copy of it. Refresh
 * resets the paging state to page 1, and isLoading together with hasMore stop overlapping or
 * useless requests. A failed switch or a successful delete reloads from page 1. The screen also
 * reloads each time it resumes, except the first time.
 */
package cn.elnonia.app.home.timingreboot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityTimingRebootTaskListBinding
import cn.elnonia.app.databinding.CommonEmptyViewBinding
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.TimingRebootDeleteRequest
import cn.elnonia.app.service.vo.TimingRebootListRequest
import cn.elnonia.app.service.vo.TimingRebootScheduleRule
import cn.elnonia.app.service.vo.TimingRebootTaskVo
import cn.elnonia.app.service.vo.TimingRebootToggleRequest
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.britenia.baseview.BaseCompatActivity
import com.britenia.baseview.MessageAlertDialog
import kotlinx.coroutines.launch

/**
 * 定时重启 - 任务列表
 * 展示定时重启任务，支持分页加载、开关、编辑和删除
 *
 * Intent 参数：
 * - equipmentId：可选，未传时为 -1
 */
class TimingRebootTaskListActivity : BaseCompatActivity<ActivityTimingRebootTaskListBinding>() {

    companion object {
        private const val EXTRA_EQUIPMENT_ID = "extra_equipment_id"

        /**
         * The extra is only added when the id is not -1, so an omitted extra and an explicit -1
         * both end up as -1 in setUp.
         */
        fun start(context: Context, equipmentId: Long = -1L) {
            val intent = Intent(context, TimingRebootTaskListActivity::class.java)
            if (equipmentId != -1L) {
                intent.putExtra(EXTRA_EQUIPMENT_ID, equipmentId)
            }
            context.startActivity(intent)
        }
    }

    private val taskAdapter = TimingRebootTaskAdapter()
    private val taskList = mutableListOf<TimingRebootTaskVo>()
    /**
     * The 1-based number of the next page to request; it only advances after a successful
     * response.
     */
    private var currentPage = 1
    /**
     * hasMore is recomputed from the server's total after each page, and isLoading is true while a
     * request is in flight.
     */
    private var hasMore = true
    private var isLoading = false
    private var equipmentId = -1L

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityTimingRebootTaskListBinding {
        return ActivityTimingRebootTaskListBinding.inflate(inflater)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        equipmentId = intent.getLongExtra(EXTRA_EQUIPMENT_ID, -1L)

        mBinding.settingTitle.titleText.text = getString(R.string.timing_reboot_task_list_title)
        mBinding.settingTitle.iconBackIcon.setOnClickListener { finish() }

        // 注册空布局
        val emptyBinding = CommonEmptyViewBinding.inflate(LayoutInflater.from(this))
        taskAdapter.setEmptyView(emptyBinding.root)
        mBinding.recyclerView.layoutManager = LinearLayoutManager(this)

        taskAdapter.setOnItemClickListener { _, _, position ->
            val task = taskAdapter.getItem(position)
            // If scheduleRule cannot be parsed into a rule, the exception is caught and the tap
            // does nothing.
            try {
                val rule = Gson().fromJson(task.scheduleRule, TimingRebootScheduleRule::class.java)
                TimingRebootTaskTargetsActivity.start(this@TimingRebootTaskListActivity, task.taskId, rule.time)
            } catch (_: Throwable) {
            }
        }
        taskAdapter.setOnItemLongClickListener { _, _, position ->
            val task = taskAdapter.getItem(position)
            showEditDeleteDialog(task)
            // Returning true consumes the long press, so it is not also handled as a normal click.
            true
        }

        // The adapter reports the new switch state as an Int, which goes unchanged into the toggle
        // request.
        taskAdapter.onToggleChanged = { task, enabled ->
            doToggleTask(task, enabled)
        }
        mBinding.recyclerView.adapter = taskAdapter

        // SmartRefresh 配置
        mBinding.smartRefresh.setOnRefreshListener {
            loadTasks(refresh = true)
        }
        mBinding.smartRefresh.setOnLoadMoreListener {
            loadTasks(refresh = false)
        }

        // The first page is loaded here, which is why onResume skips its first call.
        loadTasks(refresh = true)
    }

    private var isFirstResume = true

    override fun onResume() {
        super.onResume()
        // Resumes after the first one reload from page 1, so edits or deletions made on other
        // screens are shown here.
        if (!isFirstResume) {
            loadTasks(refresh = true)
        }
        isFirstResume = false
    }

    private fun loadTasks(refresh: Boolean = false) {
        // A call made while a load is in flight is dropped, even a refresh.
        if (isLoading) return
        if (refresh) {
            currentPage = 1
            hasMore = true
        }
        // A load-more call after the last page returns here without sending a request.
        if (!hasMore) return
        isLoading = true

        lifecycleScope.launch {
            val request = TimingRebootListRequest(
                currentPage,
                20,
                equipmentId.takeIf { it != -1L }
            )
            val v = httpCall2 { getTimingRebootTaskList(request) }
            // The flag is cleared before the result is checked, so the next load can run after a
            // failure as well as after a success.
            isLoading = false

            if (v.isOk() && v.data != null) {
                val pageData = v.data
                if (refresh) {
                    taskList.clear()
                }
                taskList.addAll(pageData.records)
                // The adapter gets a copy, so later changes to taskList do not touch the adapter's
                // list until the next call to setNewInstance.
                taskAdapter.setNewInstance(taskList.toMutableList())
                currentPage++
                hasMore = taskList.size < pageData.total

                if (refresh) {
                    mBinding.smartRefresh.finishRefresh()
                    // When a refresh already returns every record, load-more is closed at once so
                    // no extra empty page is requested.
                    if (!hasMore) {
                        mBinding.smartRefresh.finishLoadMoreWithNoMoreData()
                    }
                } else {
                    if (hasMore) {
                        mBinding.smartRefresh.finishLoadMore()
                    } else {
                        mBinding.smartRefresh.finishLoadMoreWithNoMoreData()
                    }
                }
            } else {
                // On failure currentPage stays the same, so the next attempt asks for the same
                // page again.
                if (refresh) {
                    mBinding.smartRefresh.finishRefresh(false)
                } else {
                    mBinding.smartRefresh.finishLoadMore(false)
                }
                ToastUtils.showShort(v.msg.ifBlank { getString(R.string.commons_request_error) })
            }
        }
    }

    private fun doToggleTask(task: TimingRebootTaskVo, enabled: Int) {
        lifecycleScope.launch {
            val request = TimingRebootToggleRequest(
                task.taskId,
                enabled
            )
            val v = httpCall2 { toggleTimingRebootTask(request) }
            // Only a failure reloads the list, bringing the switches back to the server's state;
            // after a success the switch keeps its local state.
            if (!v.isOk()) {
                ToastUtils.showShort(v.msg.ifBlank { getString(R.string.commons_request_error) })
                loadTasks(refresh = true)
            }
        }
    }

    /**
     * 长按显示编辑/删除弹窗
     */
    private fun showEditDeleteDialog(task: TimingRebootTaskVo) {
        TimingRebootEditDeleteDialog(
            taskName = task.taskName,
            onEdit = { doEditTask(task) },
            onDelete = { confirmDeleteTask(task) }
        ).show(supportFragmentManager, "TimingRebootEditDeleteDialog")
    }

    /**
     * 编辑任务：查详情获取目标数量与执行规则再跳转设置页
     */
    private fun doEditTask(task: TimingRebootTaskVo) {
        lifecycleScope.launch {
            showCommonLoading()
            // The detail call supplies targetCount and scheduleRule for the edit screen instead of
            // the list item's fields.
            val detailV = httpCall2 { getTimingRebootTaskDetail(task.taskId) }
            dismissLoading()

            if (detailV.isOk() && detailV.data != null) {
                val detail = detailV.data
                // A rule that cannot be parsed becomes null here rather than throwing, so the
                // defaults below are used.
                val rule = runCatching { Gson().fromJson(detail.scheduleRule, TimingRebootScheduleRule::class.java) }.getOrNull()
                val timeParts = rule?.time.orEmpty().split(":")
                // A missing or non-numeric part becomes 0. For example, "08:30" gives 8 and 30,
                // and "8" gives 8 and 0; a rule that is missing or can't be parsed gives 0 and 0.
                val hour = timeParts.getOrNull(0)?.toIntOrNull() ?: 0
                val minute = timeParts.getOrNull(1)?.toIntOrNull() ?: 0
                // 未设置星期时默认每天
                val weekDays = rule?.weekDays ?: listOf(1, 2, 3, 4, 5, 6, 7)
                TimingRebootSettingActivity.startEdit(
                    this@TimingRebootTaskListActivity,
                    task.taskId,
                    detail.targetCount,
                    hour,
                    minute,
                    weekDays
                )
            } else {
                ToastUtils.showShort(detailV.msg.ifBlank { getString(R.string.commons_request_error) })
            }
        }
    }

    /**
     * 二次确认删除
     */
    private fun confirmDeleteTask(task: TimingRebootTaskVo) {
        MessageAlertDialog(this)
            .setMessage(getString(R.string.timing_reboot_task_delete_confirm))
            .setDialogTitle(getString(R.string.timing_reboot_delete_title))
            .setCancelClickListener(R.string.commons_cancel) { dialog, _ ->
                dialog.dismissDialog()
            }
            .setConfirmClickListener(R.string.timing_reboot_task_delete) { dialog, _ ->
                dialog.dismissDialog()
                // The dialog closes before the delete starts, and the list is only reloaded after
                // the server confirms.
                doDeleteTask(task)
            }
            .showDialog()
    }

    /**
     * 执行删除
     */
    private fun doDeleteTask(task: TimingRebootTaskVo) {
        lifecycleScope.launch {
            showCommonLoading()
            // The receiver of the httpCall2 block is named api and used for the delete call.
            val v = httpCall2 { val api = this
                api.deleteTimingRebootTask(TimingRebootDeleteRequest(task.taskId))
            }
            dismissLoading()

            if (v.isOk()) {
                // After a successful delete the list reloads from page 1, so the paging state and
                // the total are fetched again.
                loadTasks(refresh = true)
            } else {
                ToastUtils.showShort(v.msg.ifBlank { getString(R.string.commons_request_error) })
            }
        }
    }
}
