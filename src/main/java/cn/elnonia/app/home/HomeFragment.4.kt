package cn.elnonia.app.home

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.adapter.HomeCVMAdapter
import cn.elnonia.app.aiassistant.AiInstanceContext
import cn.elnonia.app.databinding.LayoutHomeFragmentBinding
import cn.elnonia.app.dialog.DialogPacks
import cn.elnonia.app.home.strategy.PenetrateNumberAdapter
import cn.elnonia.app.home.viewmodel.HomeViewModel
import cn.elnonia.app.mine.MyBeansActivity
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.GlideUtils
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.BasePromptDialog
import com.britenia.baseview.MessageAlertDialog
import kotlinx.coroutines.launch

class HomeFragment : BaseCompatFragment<LayoutHomeFragmentBinding>(),
    HomeCVMAdapter.HomeCVMAdapterInterface, IEventMessageReceiver, OnItemDragListener {

    companion object

    // -----------------------------------------------------------------------
    // Adapters
    // -----------------------------------------------------------------------
    private lateinit var mHomeCVMAdapter: HomeCVMAdapter
    var mPenetrateNumberAdapter: PenetrateNumberAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupGroupDrawer()

        // ---- ViewModel observations ----------------------------------------

        homeViewModel.homeUIState.observe(viewLifecycleOwner) { uiState ->
            when (uiState) {
                is HomeViewModel.HomeUIState.ShowRefresh -> {
                    mHomeCVMAdapter.mShowRefresh = uiState.showRefresh
                }

                is HomeViewModel.HomeUIState.CVMRefreshing -> {
                    // finishRefresh is only called while a pull-to-refresh is showing, so a
                    // background reload does not touch the header.
                    if (mBinding.refreshCvm.isRefreshing) {
                        mBinding.refreshCvm.finishRefresh()
                    }
                }

                is HomeViewModel.HomeUIState.Fail -> {
                    when (uiState.code) {
                        -1 -> {
                            // Code -1 is only logged and shows the user nothing.
                            Log.e("VMOS-HomeFragment2", "homeUIState: FAILED_IGNORE(-1)")
                        }

                        // Reload the groups, keeping the current search text as the filter.
                        1072 -> {
                            homeViewModel.fetchCVMGroupData(true, msg = mBinding.edSearch.text.toString())
                        }

                        1015 -> {
                            // V豆不足导致开机失败，引导去充值
                            MessageAlertDialog(requireContext())
                                .setMessage(R.string.home_cvm_boot_failure_by_vbean_not_enough)
                                .setDialogTitle(R.string.home_cvm_boot_failure)
                                .setCancelClickListener(R.string.commons_cancel, null)
                                .setConfirmClickListener(R.string.go_recharge) { dialog, _ ->
                                    MyBeansActivity.Companion.startMyBeansActivity(requireActivity())
                                    dialog.dismissDialog()
                                }
                                .showDialog()
                        }

                        1080 -> {
                            Log.w("VMOS-HomeFragment2", "homeUIState: SHOW_ERROR_TIPS=${uiState.message}")
                            // The message is logged even when empty, but an empty message shows no
                            // toast.
                            if (uiState.message.isNotEmpty()) {
                                ToastUtils.showLong(uiState.message)
                            }
                        }

                        1019 -> {
                            BasePromptDialog(requireContext())
                                .setPromptIcon(R.mipmap.img_prompt_error)
                                .setMessage(R.string.home_cvm_boot_failure)
                                .setMessageSecondary(R.string.home_cvm_can_not_boot_while_back_up)
                                .showDialog()
                        }

                        100010 -> { // 关机失败
                            BasePromptDialog(requireContext())
                                .setPromptIcon(R.mipmap.img_prompt_error)
                                .setMessage(R.string.home_cvm_shutdown_failure)
                                .setMessageSecondary(uiState.message)
                                .showDialog()
                            // After a failed shutdown, reload so the shown status matches the
                            // server again.
                            homeViewModel.fetchCVMGroupData(
                                false,
                                false,
                                mBinding.edSearch.text.toString(),
                            )
                        }

                        10012 -> {
                            BasePromptDialog(requireContext())
                                .setPromptIcon(R.mipmap.img_prompt_error)
                                .setMessage(R.string.home_cvm_boot_failure)
                                .setMessageSecondary(uiState.message)
                                .showDialog()
                        }
                    }
                }

                is HomeViewModel.HomeUIState.OutOfStockBootFail -> {
                    // When migration is allowed, confirming migrates to another data centre and
                    // then boots the listed devices. Otherwise only an out-of-stock notice is
                    // shown.
                    if (uiState.canMigrate) {
                        DialogPacks.bootFailedOrMigrateDialog(requireContext()) {
                            homeViewModel.migrateDcThenStart(uiState.equipmentIdList)
                        }
                    } else {
                        MessageAlertDialog(requireContext())
                            .setMessage(R.string.commons_cvm_out_of_stock)
                            .setDialogTitle(R.string.home_cvm_boot_failure)
                            .setCancelClickListener(R.string.commons_cancel, null)
                            .setConfirmClickListener(R.string.i_know) { dialog, _ ->
                                dialog.dismissDialog()
                            }
                            .showDialog()
                    }
                }

                is HomeViewModel.HomeUIState.OutOfStockChangeDeviceFail -> {
                    // When migration is not allowed, no dialog is shown at all.
                    if (uiState.canMigrate) {
                        DialogPacks.changeDeviceFailedOrMigrateDialog(requireContext()) {
                            homeViewModel.migrateDcThenReplace(mutableListOf(uiState.cloudVM.equipmentId))
                        }
                    }
                }

                is HomeViewModel.HomeUIState.Loading -> {
                    if (uiState.showLoading) {
                        // A positive res is used as the loading text resource. Zero or less falls
                        // back to the default loading view.
                        if (uiState.res > 0) {
                            showCommonLoading(uiState.res, uiState.cancelable, null)
                        } else {
                            showCommonLoading(uiState.cancelable)
                        }
                    } else {
                        dismissLoading()
                    }
                }

                is HomeViewModel.HomeUIState.CloudVMShutdown -> {
                    // If no matching CloudVM is in the list, no status changes, but the list is
                    // still redrawn.
                    val cloudVM = mHomeCVMAdapter.data.find {
                        it is CloudVM && it.equipmentId == uiState.item
                    } as CloudVM?
                    // 设置关闭状态
                    cloudVM?.status = 2
                    Log.i("VMOS-HomeFragment2", "update SHUTDOWN")
                    // 通知刷新数据
                    mHomeCVMAdapter.notifyDataSetChanged()
                }

                is HomeViewModel.HomeUIState.BatchReboot -> {
                    BasePromptDialog(requireContext())
                        .setPromptIcon(R.mipmap.img_prompt_error)
                        .setMessage(R.string.home_cvm_reboot_failure)
                        .setMessageSecondary(
                            uiState.failure?.message ?: getString(R.string.commons_net_err)
                        )
                        .showDialog()
                }

                is HomeViewModel.HomeUIState.UpdateVmStatus -> {
                    updateVmStatus(uiState.item, 100)
                }

                is HomeViewModel.HomeUIState.BatchReset -> {
                    BasePromptDialog(requireContext())
                        .setPromptIcon(R.mipmap.img_prompt_error)
                        .setMessage(R.string.home_cvm_reset_failure)
                        .setMessageSecondary(R.string.commons_net_err)
                        .showDialog()
                }

                is HomeViewModel.HomeUIState.DeletePad -> {
                    // Look for the same object first. If that fails, match by equipmentId, because
                    // the event may carry a different copy of the device.
                    var indexOf = mAdapterData.indexOf(uiState.cloudVM)
                    var item: Any = uiState.cloudVM
                    if (indexOf < 0) {
                        // Every entry is scanned, so if several share an equipmentId the last one
                        // wins.
                        mAdapterData.forEachIndexed { index, i ->
                            if (i is CloudVM && i.equipmentId == uiState.cloudVM.equipmentId) {
                                indexOf = index
                                item = i
                            }
                        }
                    }
                    if (indexOf >= 0) {
                        // The entry that was found is removed, so that notifyItemRemoved gets the
                        // index it really had.
                        mAdapterData.remove(item)
                        mHomeCVMAdapter.notifyItemRemoved(indexOf)
                    }
                    // An empty list always gets the ADD slot at position 0, so the home screen is
                    // never blank.
                    if (mAdapterData.isEmpty()) {
                        mAdapterData.add(HomeCVMAdapter.ViewSlotType.ADD)
                        refreshViewSlotUI()
                        mHomeCVMAdapter.notifyItemInserted(0)
                    }
                    // The padCode map is trimmed even when no list entry matched. If the map value
                    // is null, nothing is removed.
                    homeViewModel.mPadCodeCVMMap.value?.remove(uiState.cloudVM.padCode)
                }

                is HomeViewModel.HomeUIState.UpdateVmName -> {
                    notifyCVMChanged(uiState.cloudVM)
                }

                is HomeViewModel.HomeUIState.BatchBootSuccess -> {
                    BasePromptDialog(requireContext())
                        .setPromptIcon(R.mipmap.ic_warning_red)
                        .setMessage(R.string.batch_boot_part_success)
                        .setMessageSecondary(uiState.message)
                        .showDialog()
                }
            }
        }

        homeViewModel.selectedCVMGroup.observe(viewLifecycleOwner) { group ->
            group ?: return@observe
            // initGroupDeviceData runs inside a coroutine, so loading the group's devices does not
            // block this observer.
            lifecycleScope.launch {
                homeViewModel.initGroupDeviceData(group)
            }
        }

        homeViewModel.mCurrViewSlotType.observe(viewLifecycleOwner) {
            // Only the PENETRATE view reloads the current device here.
            if (it == HomeCVMAdapter.ViewSlotType.PENETRATE) {
                viewLifecycleOwner.lifecycleScope.launch {
                    notifyCurrCVMChange()
                }
            }
        }

        homeViewModel.mCurShowCVM.observe(viewLifecycleOwner) {
            // This runs before the null check, so a null value also clears the current AI
            // instance.
            AiInstanceContext.setCurrent(it)
            if (it == null) return@observe
            Log.e("VMOS-HomeFragment2", "11111mCurShowCVM: observe ${it.equipmentId}")
            // The logo, name and scroll position are only updated in the PENETRATE view. In other
            // views only the AI context changes.
            if (homeViewModel.mCurrViewSlotType.value == HomeCVMAdapter.ViewSlotType.PENETRATE) {
                GlideUtils.load(mBinding.ivAndroidLogo, it.androidVersionAvatar)
                mBinding.tvVmName.text = it.padName
                mPenetrateNumberAdapter?.setCurrCVM(it)
                // The index counts only CloudVM entries. Slot entries such as ADD are skipped, so
                // it is the position among the devices alone.
                val vmIndex = mAdapterData
                    .filterIsInstance<CloudVM>()
                    .indexOfFirst { item ->
                        item.equipmentId == it.equipmentId
                    }
                Log.e("VMOS-HomeFragment2", "2222222222mCurShowCVM: vmIndex $vmIndex")
                if (vmIndex >= 0) {
                    mBinding.rvHome.post {
                        val layoutManager: RecyclerView.LayoutManager? = mBinding.rvHome.layoutManager
                        val linearLayoutManager: LinearLayoutManager? = layoutManager as? LinearLayoutManager
                        // Posted so the list is laid out before reading widths. The offset centres
                        // the item: a 1080 px wide list and a 600 px child give 1080 / 2 - 600 / 2
                        // = 240 px from the left edge.
                        linearLayoutManager?.scrollToPositionWithOffset(vmIndex, mBinding.rvHome.width / 2 - mBinding.rvHome.getChildAt(0).width / 2)
                        viewLifecycleOwner.lifecycleScope.launch {
                            getLayoutStateList()
                        }
                    }
                }
            }
        }
    }
}
