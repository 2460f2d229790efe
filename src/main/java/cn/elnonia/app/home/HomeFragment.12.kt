package cn.elnonia.app.home

import android.view.View
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.adapter.HomeCVMAdapter
import cn.elnonia.app.databinding.LayoutHomeFragmentBinding
import cn.elnonia.app.dialog.ViewingPopup
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.mine.AboutUsActivity
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.galtator.bean.cvm.CVMGroup
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.ex.isPayMonthly
import com.britenia.ability.base.SafeClickListener
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatFragment

class HomeFragment : BaseCompatFragment<LayoutHomeFragmentBinding>(),
    HomeCVMAdapter.HomeCVMAdapterInterface, IEventMessageReceiver, OnItemDragListener {

    companion object

    private lateinit var mHomeCVMAdapter: HomeCVMAdapter


    inner class ViewOnClickListener : SafeClickListener() {
        override fun onSafeClick(v: View?) {
            if (v == null) return
            when (v.id) {
                mBinding.tvHomeGroupTitle.id -> {
                    //分组排序
                    Reporter.fire(REvent.ON_CLICK_HOME_SORT())
                    showGroupPop()
                }

                mBinding.ivHomeViewing.id -> {
                    Reporter.fire(REvent.ON_CLICK_HOME_VIEWSLOT())
                    showViewingPop()
                }

                mBinding.tvHomeSort.id -> {
                    showSortPop()
                }

                mBinding.tvQualificationRules.id -> {
                    AboutUsActivity.startAboutUsActivity(requireContext())
                }

                mBinding.clBatchOperate.id -> {
                    showHomeMenuPopup()
                }

                mBinding.btnBatchAll.id -> {
                    // The button's own label holds the select-all state: if it currently reads
                    // "unselect all", every cloud VM is cleared, otherwise every one is selected.
                    // Changing that string resource or the label elsewhere inverts this toggle.
                    if (ResUtil.getString(R.string.commons_unselect_all) == mBinding.btnBatchAll.text.toString()) {
                        mAdapterData.forEach {
                            if (it is CloudVM) {
                                it.isSelected = false
                            }
                        }
                        mBinding.btnBatchAll.text =
                            ResUtil.getString(R.string.commons_select_all)
                    } else {
                        mAdapterData.forEach {
                            if (it is CloudVM) {
                                it.isSelected = true
                            }
                        }
                        mBinding.btnBatchAll.text =
                            ResUtil.getString(R.string.commons_unselect_all)
                    }
                    // Selection flags are changed on the items in place, so the adapter is given
                    // the list again and fully redrawn to update every checkbox.
                    mHomeCVMAdapter.setData(mAdapterData)
                    mHomeCVMAdapter.notifyDataSetChanged()
                    // Only CloudVM entries are counted; other item types in the list never add to
                    // the count.
                    val selectedCVMCount = mAdapterData.count { it is CloudVM && it.isSelected }
                    mBinding.tvSelectVmCount.text = ResUtil.getString(
                        R.string.home_selected_vm_count,
                        selectedCVMCount.toString()
                    )
                }

                mBinding.ivBatchCancel.id -> {
                    toggleBatchOperateMode(false)
                }

                mBinding.clBatchNext.id -> {
                    //下一步 批量操作底部弹窗
                    val selectedCVMCount = mAdapterData.count { it is CloudVM && it.isSelected }

                    // The batch dialog opens only when at least one VM is selected.
                    if (selectedCVMCount <= 0) {
                        ToastUtils.showShort("你没有选中任何云机")
                        return
                    }
                    BatchOperateBottomDialog(this@HomeFragment).show(
                        childFragmentManager,
                        "BatchOperateBottomDialog"
                    )
                }

                mBinding.btnPenetrateCancel.id -> {
                    togglePenetrateMode(false)
                }

                mBinding.ivPenetrateMenu.id -> {
                    // Nothing happens when no VM is currently shown.
                    homeViewModel.mCurShowCVM.value?.also {
                        showDetailMenu(it)
                    }
                }

            }
        }

    }

    inner class ViewingPopupCallback : ViewingPopup.Callback {
        override fun onClick(
            position: Int,
            type: HomeCVMAdapter.ViewSlotType
        ) {
            if (type == HomeCVMAdapter.ViewSlotType.SINGLE) {
                (requireActivity() as? MainActivity)?.setHomeIcon()
            }
            if (type == HomeCVMAdapter.ViewSlotType.PENETRATE) {
                val cvmGroup: CVMGroup? =
                    homeViewModel.selectedCVMGroup.value
                val currUserPads = cvmGroup?.currUserPads
                // Penetrate mode needs at least one VM in the selected group that can render a
                // stream. Monthly-paid VMs must also have an authorization expiry later than now.
                // A null group, null list or empty result all count as none.
                val filteredList: List<CloudVM>? =
                    currUserPads?.let { cvmList ->
                        cvmList.filter { cvm ->
                            cvm.canRenderStream() && if (cvm.isPayMonthly()) {
                                cvm.authorizedExpirationTimeTamp > System.currentTimeMillis()
                            } else {
                                true
                            }
                        }
                    }
                if (filteredList.isNullOrEmpty()) {
                    ToastUtils.showShort(getString(R.string.no_booted_pod_this_group))
                    // Returning here leaves the slot type, adapter and UI unchanged, so the
                    // previous mode stays active.
                    return
                }
            }

            homeViewModel.mCurrViewSlotType.value = type
            mHomeCVMAdapter.setViewSlotType(homeViewModel.mCurrViewSlotType.value!!)
            refreshViewSlotUI()
            // Penetrate mode skips the group UI refresh; other modes keep it in step with the
            // selected group.
            if (type != HomeCVMAdapter.ViewSlotType.PENETRATE) {
                //非透传模式联动更新分组UI
                refreshGroupUI(homeViewModel.selectedCVMGroup.value)
            }
        }

    }

}
