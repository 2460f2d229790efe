package cn.elnonia.app.home

import android.view.View
import cn.elnonia.app.R
import cn.elnonia.app.adapter.HomeCVMAdapter
import cn.elnonia.app.adapter.HomeDeviceTaskState
import cn.elnonia.app.adapter.PenetrateVH
import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.databinding.LayoutHomeFragmentBinding
import cn.elnonia.app.home.strategy.PenetrateNumberAdapter
import cn.elnonia.app.home.strategy.ViewSlotManager
import cn.elnonia.app.workshop.workflow.WorkshopTaskStatuses
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.galtator.bean.cvm.CVMGroup
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.ex.isDeviceProtectionPeriod
import com.galtator.utils.ex.isPayMonthly
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.foundation.message.eventbus.Subscriber
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatFragment

class HomeFragment : BaseCompatFragment<LayoutHomeFragmentBinding>(),
    HomeCVMAdapter.HomeCVMAdapterInterface, IEventMessageReceiver, OnItemDragListener {

    private lateinit var mHomeCVMAdapter: HomeCVMAdapter
    var mPenetrateNumberAdapter: PenetrateNumberAdapter? = null
    private var shouldHandleBackPressed: Boolean = false

    private val viewSlotManager = ViewSlotManager()
    private lateinit var mSubscriber: Subscriber

    // 先按id查找设备，找不到时再按非空白的key查找
    private fun findDevice(
        devicesById: Map<Long, CloudVM>,
        devicesByKey: Map<String, CloudVM>,
        id: Long,
        key: String?
    ): CloudVM? {
        // Ids of 0 or below skip the id map; a null or blank key then yields null.
        if (id > 0L) {
            devicesById[id]?.let { return it }
        }
        return key?.takeIf { it.isNotBlank() }?.let { devicesByKey[it] }
    }

    // 仅当新状态的优先级更高时才覆盖该设备已有的任务状态
    private fun putIfHigherPriority(
        states: LinkedHashMap<Int, HomeDeviceTaskState>,
        vm: CloudVM,
        state: HomeDeviceTaskState
    ) {
        val existing = states[vm.equipmentId]
        // On equal priority the existing entry is kept, so the first state stored for a device
        // wins a tie.
        if (existing != null && homeTaskPriority(state.status) <= homeTaskPriority(existing.status)) {
            return
        }
        states[vm.equipmentId] = state
    }

    private fun coerceHomeTaskStatus(value: String): String =
        WorkshopTaskStatuses.normalize(value)

    private fun shouldShowHomeTask(status: String): Boolean =
        status in WorkshopTaskStatuses.realtime

    /**
     * A higher number wins when several tasks map to one device: dispatch_unknown (3) over running
     * (2) over queued (1); any other status ranks 0.
     */
    private fun homeTaskPriority(status: String): Int = when (status) {
        "running" -> 2
        "dispatch_unknown" -> 3
        "queued" -> 1
        else -> 0
    }

    private fun homeTaskTitle(task: AiChatClient.MonitorTask): String {
        return task.name?.takeIf { it.isNotBlank() }
            ?: task.queueLabel?.takeIf { it.isNotBlank() }
            ?: getString(R.string.workshop_task_default_title)
    }

    private fun homeTaskSubtitle(task: AiChatClient.MonitorTask, status: String): String {
        return when (status) {
            "dispatch_unknown" -> task.errorSummary?.takeIf { it.isNotBlank() }
                ?: getString(R.string.workshop_task_needs_attention, maxOf(task.instanceCount, 1))

            "running" -> task.stepChain?.takeIf { it.isNotBlank() }
                ?: getString(R.string.workshop_task_running)

            "queued" -> if (task.scheduledAt.isNullOrBlank()) {
                task.stepChain?.takeIf { it.isNotBlank() }
                    ?: getString(R.string.workshop_task_queued)
            } else {
                getString(R.string.workshop_task_scheduled)
            }

            else -> getString(R.string.workshop_task_queued)
        }
    }

    private fun homeTaskProgress(task: AiChatClient.MonitorTask): Int = when {
        // A non-negative progress is used as is; a negative one falls back to the step ratio, e.g.
        // step 3 of 8 gives 300 / 8 = 37 (integer division).
        task.progress >= 0 -> task.progress.coerceIn(0, 100)
        // The totalStep > 0 guard avoids dividing by zero; with no usable value the progress is 0.
        task.totalStep > 0 -> ((task.currentStep * 100) / task.totalStep).coerceIn(0, 100)
        else -> 0
    }

    override fun onDestroy() {
        super.onDestroy()
        mSubscriber.unregister()
        viewSlotManager.destroy()
    }

    override fun shouldHandleBackPressed(): Boolean = shouldHandleBackPressed

    override fun onFragmentBackPressed() {
        super.onFragmentBackPressed()
        toggleBatchOperateMode(false)
    }

    private fun showDetailMenu(mCurShowCVM: CloudVM) {
        // A blocked device shows the server text, or a fixed fallback, and no dialog opens.
        if (!mCurShowCVM.isCanUse) {
            ToastUtils.showLong(
                mCurShowCVM.statusConfig?.copywriting ?: "设备被封禁，不可使用"
            )
            return
        }
        // A non-empty sign expiration time picks the monthly dialog; both dialogs enter the device
        // on confirm.
        if (!mCurShowCVM.signExpirationTime.isNullOrEmpty()) {
            var dialog = MonthlyBottomDialog {
                enterVM(mCurShowCVM)
            }
            dialog.show(childFragmentManager, "MonthlyBottomDialog")
        } else {
            val dialog = HourlyBottomDialog {
                enterVM(mCurShowCVM)
            }
            dialog.show(childFragmentManager, "HomeBottomDialog")

        }
    }

    fun fetchCVMGroupDataWithCalculatedDelay() {
        // No refresh while batch mode or penetrate mode is active, so the list being operated on
        // is not replaced.
        if (mBinding.clBatchHeader.visibility == View.VISIBLE || homeViewModel.mCurrViewSlotType.value == HomeCVMAdapter.ViewSlotType.PENETRATE) {
            return
        }
        homeViewModel.fetchCVMGroupDataWithCalculatedDelay(mBinding.edSearch.text.toString())
    }


    fun togglePenetrateMode(enable: Boolean, cvmGroup: CVMGroup? = null) {

        if (enable) {
            // 仅显示非包月的机器，或可渲染且授权未过期的包月机器
            val authVMList = cvmGroup?.currUserPads?.filter { vm ->
                if (vm.canRenderStream() && vm.isPayMonthly() && vm.authorizedExpirationTimeTamp > System.currentTimeMillis()) {
                    true
                } else vm.isPayMonthly().not()
            }
            // The adapter gets its own list copy, but the elements are shared, so the index and
            // selection set below still reach the rows it shows.
            mHomeCVMAdapter.setData(authVMList?.toMutableList() ?: mutableListOf())
            authVMList?.forEachIndexed { index, vm ->
                vm.index = index + 1
                vm.isSelected = false
            }
            mPenetrateNumberAdapter?.setNewInstance(authVMList?.toMutableList())
            val value = homeViewModel.mCurShowCVM.value
            // The current device is kept only if it is still in the filtered list; otherwise the
            // first allowed device, or null for an empty list, becomes current.
            if (value != null && authVMList != null && authVMList.contains(value)) {
                // 当前显示的机器在可用机器中，将其设为选中
                val penetrateNumber = mPenetrateNumberAdapter?.data?.find { it.equipmentId == value.equipmentId }
                penetrateNumber?.isSelected = true
                mBinding.rvPenetrateNumber.scrollToPosition(
                    mPenetrateNumberAdapter?.data?.indexOfFirst { it.equipmentId == value.equipmentId } ?: 0)
                homeViewModel.mCurShowCVM.value = value

            } else {
                homeViewModel.mCurShowCVM.value = authVMList?.firstOrNull()
            }

        } else {
            // Only rows that currently have a view holder are deactivated; rows off screen return
            // null here.
            for (mutableEntry in mAdapterData.withIndex()) {
                (mBinding.rvHome.findViewHolderForAdapterPosition(mutableEntry.index) as? PenetrateVH)?.deactivate()
            }
            EventMessage().apply {
                setAction("toggle_home_bottom_tab_visibility")
                putExtra("toggle_home_bottom_show_tab_extra", true)
            }.also {
                GlobalEventBus.getInstance().getPublisher().post(it)
            }
            mBinding.clPenetrateTitle.gone()
            mBinding.tvHomeGroupTitle.visible()
            mBinding.clPenetrateBottom.gone()
            mBinding.btnPenetrateCancel.gone()
            homeViewModel.mCurrViewSlotType.value = HomeCVMAdapter.ViewSlotType.NINE
            homeViewModel.selectedCVMGroup.value?.clearAllSelected()
            mHomeCVMAdapter.setViewSlotType(homeViewModel.mCurrViewSlotType.value!!)
            mHomeCVMAdapter.setData(homeViewModel.mCurrCVMList.toMutableList())
            refreshViewSlotUI()
            refreshGroupUI(homeViewModel.selectedCVMGroup.value)
            val searchStr = mBinding.edSearch.text.toString()
            // Writing the same search text back re-runs the field's text listeners and puts the
            // cursor at the end.
            if (searchStr.isNotEmpty()) {
                mBinding.edSearch.setText(searchStr)
                mBinding.edSearch.setSelection(searchStr.length)
            }
        }
    }

    /**
     * 切换云机列表
     * @param isPayMonthly true为包月，false为按小时付费
     */
    private fun switchTabbedCVMList(isPayMonthly: Boolean) {
        var selectVms = 0
        val lstVm = homeViewModel.mCurrCVMList.filter { vm ->
            if (isPayMonthly) {
                // Kyy pods and authorized devices are left out of both tabs; monthly devices in
                // their protection period are left out too.
                vm.isPayMonthly() && !vm.isDeviceProtectionPeriod() && !vm.isKyyPod && vm.isAuthorized.not()
            } else {
                vm.isPayMonthly().not() && !vm.isKyyPod && vm.isAuthorized.not()
            }
        }
        mHomeCVMAdapter.setData(lstVm.toMutableList())
        // 更新选中的机器数量显示
        lstVm.forEach {
            if (it.isSelected) {
                selectVms += 1
            }
        }
        mBinding.tvSelectVmCount.text = ResUtil.getString(R.string.home_selected_vm_count, selectVms.toString())
    }

}
