package cn.elnonia.app.home

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.MutableLiveData
import cn.elnonia.app.R
import cn.elnonia.app.activity.GroupManageParams
import cn.elnonia.app.adapter.HomeCVMAdapter
import cn.elnonia.app.cloudspace.CloudSpaceActivity
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.databinding.LayoutHomeFragmentBinding
import cn.elnonia.app.dialog.DialogPacks
import cn.elnonia.app.dialog.HomeMenuPopup
import cn.elnonia.app.dialog.SortPopup
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.home.preview.VisiblePreviewController
import cn.elnonia.app.service.vo.BaseCVMOperRequest
import cn.elnonia.app.service.vo.BaseSingleCVMOperRequest
import cn.elnonia.app.service.vo.DeletePadRequest
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.galtator.bean.cvm.CVMGroup
import com.galtator.bean.cvm.CloudVM
import com.galtator.func.CVMStatusTester
import com.galtator.utils.ex.generateGroupManageIntent
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatFragment

class HomeFragment : BaseCompatFragment<LayoutHomeFragmentBinding>(),
    HomeCVMAdapter.HomeCVMAdapterInterface, IEventMessageReceiver, OnItemDragListener {

    private var livePreview : VisiblePreviewController?=null

    companion object

    /**
     * Registered as a property initializer so it exists before the fragment is created, which the
     * Activity Result API requires. Only a RESULT_OK return reloads the groups, keeping the
     * current search text as the filter.
     */
    private val mWaitGroupResults: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            homeViewModel.fetchCVMGroupData(autoSelect = true, keyword = mBinding.edSearch.getText().toString())
        }


    private lateinit var mHomeCVMAdapter: HomeCVMAdapter




    private var onboardingMenuPopup: BasePopupView? = null
    private fun showHomeMenuPopup() {
        XPopup.Builder(requireContext())
            .atView(mBinding.clBatchOperate)
            .hasNavigationBar(false)
            .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
            .asCustom(
                HomeMenuPopup(
                    requireContext(),
                    object : HomeMenuPopup.Callback {
                        override fun onCreate() {
                            CvmActivity.start(requireContext())
                        }

                        override fun onRenew() {
                            RenewDeviceActivity.start(requireContext(), RenewParameters(null, null, null, null, null))
                        }

                        override fun onUpload() {
                            CloudSpaceActivity.startCloudSpaceActivity(requireContext())
                        }

                        override fun onBatch() {
                            toggleBatchOperateMode(true)
                            Reporter.fire(REvent.ON_CLICK_HOME_BATCH())
                            Reporter.fire(REvent.ON_CLICK_BATCH_MANAGE("home"))
                        }

                        override fun onViewMode() {
                            showViewingPop()
                        }

                        override fun onSort() {
                            showSortPop()
                        }

                        override fun onLivePreview(enabled: Boolean) {
                            livePreview?.updateEnabled(enabled)
                        }
                    }
                )
            )
            .show()
    }

    internal fun showOnboardingMenu() {
        // Guards against stacking a second onboarding popup while one is already visible.
        if (onboardingMenuPopup?.isShow == true) return
        // All callbacks are no-ops, so this copy of the menu can be seen but its items do nothing.
        // Back presses and outside taps cannot close it, so dismissOnboardingMenu is the only way
        // to remove it.
        onboardingMenuPopup = XPopup.Builder(requireContext())
            .atView(mBinding.clBatchOperate)
            .hasNavigationBar(false)
            .hasShadowBg(false)
            .isTouchThrough(true)
            // Stays open while touches pass through to the page behind it.
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
            .asCustom(
                HomeMenuPopup(
                    requireContext(),
                    object : HomeMenuPopup.Callback {
                        override fun onCreate() {}
                        override fun onRenew() {}
                        override fun onUpload() {}
                        override fun onBatch() {}
                        override fun onViewMode() {}
                        override fun onSort() {}
                        override fun onLivePreview(enabled: Boolean) {}
                    },
                    false
                )
            )
            .show()
    }

    internal fun dismissOnboardingMenu() {
        onboardingMenuPopup?.dismiss()
        // Clearing the reference lets the next showOnboardingMenu build a fresh popup.
        onboardingMenuPopup = null
    }

    /**
     * Every CloudVM entry with this equipmentId is updated in place, and non-CloudVM rows are
     * skipped. The whole list is then redrawn because positions are not tracked here.
     */
    fun updateVmStatus(equipmentId: Int, status: Int){
        mAdapterData.forEach {
            if(it is CloudVM && it.equipmentId==equipmentId){
                it.cvmStatus=status
            }
        }
        mHomeCVMAdapter.notifyDataSetChanged()
    }


    private var mCurrentSortType: SortPopup.SortType? = null

    /**
     * The sort type is saved by its enum ordinal under "home_cvm_sort_type", so reordering or
     * inserting SortType constants changes what a saved value means. DEFAULT reloads from the view
     * model's fetch, while every other type reorders the selected group's list locally.
     */
    private fun sortCVMListHome(sortType: SortPopup.SortType) {
        mCurrentSortType = sortType
        homeViewModel.currentSortType = sortType
        VMOSMMKV.config().putInt("home_cvm_sort_type", sortType.ordinal)
        if (sortType == SortPopup.SortType.DEFAULT) {
            homeViewModel.fetchCVMGroupData(autoSelect = true, keyword = mBinding.edSearch.getText().toString())
        } else {
            // With no selected group the choice is still saved, but the list is left unsorted.
            val currentGroup = homeViewModel.selectedCVMGroup.value ?: return
            currentGroup.currUserPads = homeViewModel.sortCVMList(currentGroup.currUserPads)
            refreshGroupUI(currentGroup)
        }
    }

    private fun startGroupManageActivity() {
        val groupList = homeViewModel.mGroupList.value
        // False when the group list has not loaded yet (null) or every group is empty.
        val hasPadInGroups = groupList?.any { it.currUserPads.isNotEmpty() } == true
        val params = GroupManageParams(
            hasPadInGroups = hasPadInGroups,
            bottomConfirmText = ResUtil.getString(R.string.move_selected_devices),
            isSelectDeviceToGroup = false
        )
        val intent = context.generateGroupManageIntent(params)
        // When no intent is produced, nothing is launched and no result arrives.
        intent?.let {
            mWaitGroupResults.launch(it)
        }
    }

    private fun notifyCVMChanged(newCloudVM: CloudVM) {
        // A VM not found in the adapter changes no row, but the name label below is still updated
        // in PENETRATE mode.
        mHomeCVMAdapter.getVmPosition(newCloudVM)?.let {
            mHomeCVMAdapter.setData(it, newCloudVM)
            mHomeCVMAdapter.notifyItemChanged(it)
        }
        if (homeViewModel.mCurrViewSlotType.value == HomeCVMAdapter.ViewSlotType.PENETRATE) {
            mBinding.tvVmName.text = newCloudVM.padName
        }
    }

    override fun onEventMessageReceive(eventMessage: EventMessage) {
        when (eventMessage.action) {
            "createCvmSuccess" -> {
                //请求云手机列表
                homeViewModel.fetchCVMGroupData(first = true, autoSelect = true, keyword = mBinding.edSearch.getText().toString())
            }

            "reset_cvm_action" -> {
                val currentCVM = eventMessage.bundle.getParcelable<CloudVM>("cvm_data_extra")
                currentCVM?.let {
                    // This `return` leaves onEventMessageReceive itself, so a device failing the
                    // status test gets no reset request.
                    if (!CVMStatusTester.testWhetherDeviceIsNormal(it, true)) return
                    homeViewModel.batchReset(arrayListOf(it))
                }
            }

            "reboot_cvm_by_restore_action" -> {
                val currentCVMBean = eventMessage.bundle.getParcelable<CloudVM>("cvm_data_extra")
                currentCVMBean?.let {
                    if (!CVMStatusTester.testWhetherDeviceIsNormal(it, true)) return
                    // The reboot is sent only from the callback, after the device's task detail
                    // has been cleaned.
                    homeViewModel.cleanDeviceTaskDetail(BaseSingleCVMOperRequest(deviceIds = arrayListOf(it.equipmentId))) {
                        homeViewModel.batchReboot(arrayListOf(it))
                    }
                }
            }

            "reboot_cvm_action" -> {
                val currentCVMBean = eventMessage.bundle.getParcelable<CloudVM>("cvm_data_extra")
                currentCVMBean?.let {
                    if (!CVMStatusTester.testWhetherDeviceIsNormal(it, true)) return
                    homeViewModel.cleanDeviceTaskDetail(BaseSingleCVMOperRequest(deviceIds = arrayListOf(it.equipmentId))) {
                        homeViewModel.batchReboot(arrayListOf(it))
                    }
                }
            }

            "shutdown_cvm_action" -> {
                val currentCVMBean = eventMessage.bundle.getParcelable<CloudVM>("cvm_data_extra")
                currentCVMBean?.let {
                    if (!CVMStatusTester.testWhetherDeviceIsNormal(it, true)) return
                    homeViewModel.batchShutdown(requestBean = BaseCVMOperRequest(mutableListOf(it.equipmentId)))
                }
            }

            "delete_cvm_action" -> {
                // Unlike the other single-device actions, delete runs without the device status
                // test.
                val currentCVMBean = eventMessage.bundle.getParcelable<CloudVM>("cvm_data_extra")
                currentCVMBean?.let {
                    homeViewModel.deletePad(DeletePadRequest(it.equipmentId), it)
                }
            }

            "BYTEDANCE_REBOOT_CVM_ACTION" -> {
                // This action reads its device from a different bundle key than the other actions.
                val currentCVMBean = eventMessage.bundle.getParcelable<CloudVM>("BYTEDANCE_REBOOT_POD_ID_KEY")
                currentCVMBean?.let {
                    homeViewModel.batchReboot(arrayListOf(it))
                }
            }

            "BACKUP_EXPANSION_SUCCESS" -> {
                // Backs up the device currently shown, and does nothing when none is shown.
                if (homeViewModel.mCurShowCVM.value != null) {
                    val currentCVM = homeViewModel.mCurShowCVM.value!!
                    homeViewModel.batchBackup(requestBean = BaseCVMOperRequest(arrayListOf(currentCVM.equipmentId)))
                }
            }

            "BATCH_START_APP" -> {
                DialogPacks.showConfirm(requireContext(),
                    "",
                    StringUtils.getString(R.string.start_desc), null, StringUtils.getString(R.string.commons_confirm))
            }

            "BATCH_STOP_APP" -> {
                DialogPacks.showConfirm(requireContext(),
                    "",
                    StringUtils.getString(R.string.stop_desc), null, StringUtils.getString(R.string.commons_confirm))
            }

            "BATCH_UNINSTALL_APP" -> {
                DialogPacks.showConfirm(requireContext(),
                    "",
                    StringUtils.getString(R.string.uninstall_desc), null, StringUtils.getString(R.string.commons_confirm))
            }

            "BUY_CLOUD_VM_SUCCESS" -> {//购买云机成功
                // The fetch result is not awaited here, so the list read below is whatever
                // mGroupList held before this call.
                homeViewModel.fetchCVMGroupData(first = true, autoSelect = true, keyword = mBinding.edSearch.getText().toString())
                val groupList = homeViewModel.mGroupList.value
                if (groupList != null) {
                    (homeViewModel.selectedCVMGroup as MutableLiveData<CVMGroup>).value = groupList[0]
                }
                // Scrolls to the last row of the adapter's current data.
                mBinding.rvHome.scrollToPosition(mHomeCVMAdapter.data.size - 1)
            }

            "shutdown_backup_cvm_action" -> {
                val currentCVMBean = eventMessage.bundle.getParcelable<CloudVM>("cvm_data_extra")
                currentCVMBean?.let {
                    if (!CVMStatusTester.testWhetherDeviceIsNormal(it, true)) return
                    homeViewModel.batchBackup(requestBean = BaseCVMOperRequest(arrayListOf(it.equipmentId)))
                }
            }
        }
    }

}
