package cn.elnonia.app.home

import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.adapter.HomeCVMAdapter
import cn.elnonia.app.adapter.HomeDeviceTaskState
import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.databinding.LayoutHomeFragmentBinding
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.workshop.workflow.WorkshopTaskStatuses
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.tencent.mars.xlog.Log
import com.galtator.user.UserManager
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.BaseConfirmTipsDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeFragment: BaseCompatFragment<LayoutHomeFragmentBinding>(), HomeCVMAdapter.HomeCVMAdapterInterface, IEventMessageReceiver,
    OnItemDragListener {

    private lateinit var mHomeCVMAdapter: HomeCVMAdapter

    override fun onResume() {
        homeViewModel.mForeground.value = true
        super.onResume()
        startHomeTaskPolling()

        var canScrollVertical = mBinding.rvHome.canScrollVertically(-1)
        // In PENETRATE mode the app bar collapses without animation. Otherwise it expands only
        // when the list is already at its top.
        if (homeViewModel.mCurrViewSlotType.value == HomeCVMAdapter.ViewSlotType.PENETRATE) {
            mBinding.appbar.setExpanded(false, false)
        } else if (!canScrollVertical) {
            mBinding.appbar.setExpanded(true, true);
        }
    }

    private fun deviceRemind() {
        lifecycleScope.launch {
            delay(1000)
            val v = httpCall2(false) { deviceRemindResp() }
            if (v.isOk() && v.data != null && v.data!!.message != null) {
               val message = v.data!!.message!!

              // Only shown when the response is ok and carries a message.
              withContext(Dispatchers.Main){
                   showRemindDialog(message)
               }
            }
        }
    }
    private fun showRemindDialog( message:String) {
            BaseConfirmTipsDialog( requireContext() )
                .setMessage(message)
                .setDialogTitle("温馨提示")
                .setCancelClickListener(null) { dialog, _ ->
                    dialog.dismissDialog()
                }.setConfirmClickListener(R.string.commons_confirm) { dialog, _ ->
                    dialog.dismissDialog()
                }.setDialogCancelable(false)
                .showDialog()
    }


    override fun onPause() {
        // Polling runs only while resumed. onResume starts it again.
        homeTaskPollingJob?.cancel()
        homeTaskPollingJob = null
        homeViewModel.mForeground.value = false;
        KeyboardUtils.hideSoftInput(requireActivity())
        super.onPause()
    }

    private var homeTaskPollingJob: Job? = null

    private fun startHomeTaskPolling() {
        homeTaskPollingJob?.cancel()
        // Any earlier loop is cancelled first, so repeated resumes never run two pollers. The loop
        // also ends with the view's lifecycle.
        homeTaskPollingJob = viewLifecycleOwner.lifecycleScope.launch {
            while (isActive) {
                refreshHomeTaskStates()
                // Refreshes right away, then waits 5 s after each refresh, so the period is 5 s
                // plus request time.
                delay(5_000L)
            }
        }
    }

    private suspend fun refreshHomeTaskStates() {
        val token = UserManager.currentUserToken
        if (token.isNullOrBlank()) {
            // With no token, every device's task state is cleared.
            mHomeCVMAdapter.updateWorkshopTaskStates(emptyMap())
            return
        }
        val tasks = try {
            AiChatClient.listTasks(AiChatConfig.BIZ_BASE_URL, token, 50)
        } catch (t: Throwable) {
            Log.w("VMOS-HomeFragment2", "refreshHomeTaskStates failed: ${t.message}")
            // A failed task lookup returns without touching the adapter, so the last shown states
            // stay until the next successful poll.
            return
        }
        // A failing queue lookup must not hide the running tasks
        val queues = try {
            AiChatClient.listQueues(AiChatConfig.BIZ_BASE_URL, token, 20)
        } catch (t: Throwable) {
            Log.w("VMOS-HomeFragment2", "refreshHomeQueueStates failed: ${t.message}")
            emptyList<AiChatClient.MonitorTask>()
        }
        // Queue entries are placed ahead of task entries in the combined list, so they are visited
        // first for each device.
        mHomeCVMAdapter.updateWorkshopTaskStates(buildHomeTaskStates(queues + tasks))
    }

    private fun buildHomeTaskStates(tasks: List<AiChatClient.MonitorTask>): Map<Int, HomeDeviceTaskState> {
        val cvms = (homeViewModel.mGroupList.value.orEmpty())
            .flatMap { it.userPads }
            .distinctBy { it.equipmentId }
        // With no devices, no task can match, so nothing is built.
        if (cvms.isEmpty()) return emptyMap()

        // Keys are Long so numeric ids from tasks can be looked up directly.
        val byEquipmentId = cvms.associateBy { it.equipmentId.toLong() }
        // Several aliases point to one device. On a key clash, the device put last wins.
        val byStringId = buildMap {
            cvms.forEach { vm ->
                put(vm.equipmentId.toString(), vm)
                put(vm.equipmentId.toString().padStart(11, '0'), vm) // also match ids zero-padded to 11 digits
                put(vm.subCode, vm)
                // Blank padCodes are not registered as lookup keys.
                vm.padCode?.takeIf { it.isNotBlank() }?.let { put(it, vm) }
            }
        }

        val states = LinkedHashMap<Int, HomeDeviceTaskState>()
        tasks.forEach { task ->
            val topStatus = WorkshopTaskStatuses.normalize(task.status)
            // Tasks whose top-level status is not realtime are dropped, even if one of their
            // instances has a showable status.
            if (topStatus !in WorkshopTaskStatuses.realtime) return@forEach
            val instances = task.instances.orEmpty()
            if (instances.isNotEmpty()) {
                instances.forEach { inst ->
                    val status = coerceHomeTaskStatus(inst.status ?: task.status)
                    if (!shouldShowHomeTask(status)) return@forEach
                    val vm = findDevice(byEquipmentId, byStringId, inst.equipmentId, inst.instanceId)
                        ?: return@forEach
                    val state = HomeDeviceTaskState(
                        title = homeTaskTitle(task),
                        subtitle = inst.statusText?.takeIf { it.isNotBlank() } ?: homeTaskSubtitle(task, status),
                        status = status,
                        progress = inst.progress.coerceIn(0, 100),
                    )
                    putIfHigherPriority(states, vm, state)
                }
            } else {
                val status = coerceHomeTaskStatus(task.status)
                if (!shouldShowHomeTask(status)) return@forEach
                val vm = findDevice(byEquipmentId, byStringId, task.equipmentId, task.instanceId)
                    ?: return@forEach
                val state = HomeDeviceTaskState(
                    title = homeTaskTitle(task),
                    subtitle = homeTaskSubtitle(task, status),
                    status = status,
                    progress = homeTaskProgress(task),
                )
                putIfHigherPriority(states, vm, state)
            }
        }
        return states
    }

}
