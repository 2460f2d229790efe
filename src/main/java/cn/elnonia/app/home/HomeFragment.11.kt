package cn.elnonia.app.home

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.activity.CvmGalnoLixActivity
import cn.elnonia.app.adapter.HomeCVMAdapter
import cn.elnonia.app.adapter.HomeGroupHeader
import cn.elnonia.app.cloudspace.CloudSpaceActivity
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.databinding.LayoutHomeFragmentBinding
import cn.elnonia.app.dialog.SortPopup
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.home.preview.VisiblePreviewController
import cn.elnonia.app.mine.MyBeansActivity
import cn.elnonia.app.mine.adapter.ImageAdapter
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.GetActivityBannerResp
import cn.elnonia.app.webview.WebViewActivity
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.ex.PodsCache
import com.galtator.utils.ex.isPayMonthly
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.MessageAlertDialog
import com.youth.banner.indicator.CircleIndicator
import kotlinx.coroutines.launch

class HomeFragment : BaseCompatFragment<LayoutHomeFragmentBinding>(),
    HomeCVMAdapter.HomeCVMAdapterInterface,
    IEventMessageReceiver,
    OnItemDragListener {

    // 拖拽落点所在分组
    private var dragDropGroupId: Int? = null

    // 拖拽起始所在分组
    private var dragStartGroupId: Int? = null

    // 实时画面预览控制器
    private var livePreview: VisiblePreviewController? = null

    private var mCurrentSortType: SortPopup.SortType? = null

    companion object {
        private const val TAG = "VMOS-HomeFragment2"
        private const val SUPPLIER_ARM_CLOUD = "7"
        private const val KEY_HOME_CVM_SORT_TYPE = "home_cvm_sort_type"
    }

    /**
     * 打开精灵云手机页。
     */
    private fun openGalnoLix(data: CloudVM) {
        // 跳转前暂停实时预览
        livePreview?.pause()
        // Groups with id -1 are skipped. The same padCode can appear in several groups, so the
        // list is deduplicated by padCode and the first occurrence is kept.
        val galnoLixList = homeViewModel.mGroupList.value
            ?.filter { it.groupId != -1 }
            ?.flatMap { it.currUserPads }
            ?.filter { it.canRenderStream() }
            ?.filter {
                // Monthly-paid pads whose sign expiration is at or before now are dropped, so a
                // pad expiring this exact millisecond is excluded too.
                !(isPayMonthly(it) && it.signExpirationTimeTamp - System.currentTimeMillis() <= 0)
            }
            ?.filter { it.supplierType == SUPPLIER_ARM_CLOUD }
            ?.distinctBy { it.padCode }
            ?: emptyList()
        // If the tapped pad was filtered out above, no entry is marked selected.
        galnoLixList.firstOrNull { it.padCode == data.padCode }?.selected = true
        PodsCache.cloudVMList = ArrayList(galnoLixList)
        CvmGalnoLixActivity.IS_NEED_WAIT = false
        // A null padCode is passed on as an empty string.
        CvmGalnoLixActivity.start(requireActivity(), data.padCode ?: "")
    }

    /**
     * 提示不支持的云手机类型
     */
    private fun showUnsupportedCloudPhone(data: CloudVM) {
        Log.w(
            TAG,
            "unsupported cloud phone supplierType=${data.supplierType}, padCode=${data.padCode}"
        )
        ToastUtils.showShort("\u4ec5\u652f\u6301\u7cbe\u7075\u4e91\u624b\u673a")
    }

    private fun showAutoNewDeviceDialog(confirmAction: Runnable) {
        MessageAlertDialog(requireContext())
            .setMessage(R.string.home_cvm_auto_new_device_dialog_message)
            .setDialogTitle(R.string.home_cvm_auto_new_device_dialog_title)
            .setCancelClickListener(R.string.commons_cancel, null)
            .setConfirmClickListener(
                R.string.commons_confirm,
                { dialog: MessageAlertDialog, _: View ->
                    dialog.dismissDialog()
                    // The dialog is dismissed before the action runs.
                    confirmAction.run()
                }
            )
            .showDialog()
    }

    /**
     * 拖拽开始：放大条目并进入拖拽态；分组模式下记录起始分组。
     */
    override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        viewHolder?.itemView?.apply { scaleX = 1.07f; scaleY = 1.07f }
        homeViewModel.beginDrag()
        dragStartGroupId = if (isSectionMode()) groupIdAtPosition(pos) else null
    }

    /**
     * 拖拽结束：退出拖拽态。分组模式下若落点分组与起始分组不同，则向后端提交分组变更；
     * 否则重置排序为手动并提交当前顺序。
     */
    override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        viewHolder?.itemView?.apply { scaleX = 1f; scaleY = 1f }
        homeViewModel.endDragResumeLater()
        if (isSectionMode()) {
            val startGroup = dragStartGroupId
            // The drop group recorded during the drag takes priority when set. Otherwise it is the
            // nearest header above the final position.
            val dropGroup = dragDropGroupId ?: groupIdAtPosition(pos)
            // Both fields are cleared before the early return below, so the next drag never
            // inherits stale groups.
            dragStartGroupId = null
            dragDropGroupId = null

            val device = mAdapterData.getOrNull(pos) as? CloudVM
            // A move between groups only submits the group change and returns, which skips the
            // sort reset and order commit.
            if (device != null && dropGroup != null && startGroup != null && dropGroup != startGroup) {
                homeViewModel.movePadToGroup(device.equipmentId, dropGroup)
                return
            }
        }

        // 拖拽提交后重置排序状态
        resetSortToManual()

        // Group headers are excluded, so the submitted order holds only device ids, as strings, in
        // adapter order.
        val sortIds = mAdapterData
            .filterIsInstance<CloudVM>()
            .map { it.equipmentId.toString() }
        homeViewModel.updateSort(sortIds)
    }

    /**
     * 查找坐标下（排除被拖拽的条目）的子视图所属分组。
     */
    private fun findGroupUnderPoint(rv: RecyclerView, x: Float, y: Float, dragged: View): Int? {
        // The scan runs from the last child down so the child drawn on top wins where views
        // overlap. The bounds checks include the edges.
        for (i in rv.childCount - 1 downTo 0) {
            val child = rv.getChildAt(i)
            if (child !== dragged && x >= child.left && x <= child.right && y >= child.top
                && y <= child.bottom
            ) {
                val position = rv.getChildAdapterPosition(child)
                if (position != RecyclerView.NO_POSITION) {
                    return groupIdAtPosition(position)
                }
            }
        }
        return null
    }

    /**
     * 从指定位置向前查找最近的分组头，返回其分组 id。
     */
    private fun groupIdAtPosition(pos: Int): Int? {
        // A position past the end is clamped to the last index. An empty list gives -1, so the
        // loop never runs and null is returned, as it is for negative positions.
        var index = pos.coerceAtMost(mAdapterData.size - 1)
        while (index > -1) {
            val header = mAdapterData[index] as? HomeGroupHeader
            if (header != null) {
                return header.groupId
            }
            index--
        }
        return null
    }

    /**
     * 将排序模式复位为「手动排序」并持久化。
     */
    private fun resetSortToManual() {
        // Already manual, so no repeated write is made.
        if (mCurrentSortType == SortPopup.SortType.DEFAULT) return
        mCurrentSortType = SortPopup.SortType.DEFAULT
        homeViewModel.currentSortType = SortPopup.SortType.DEFAULT
        // The sort type is stored as its ordinal, so reordering the enum entries changes what
        // stored values mean.
        VMOSMMKV.config().putInt(KEY_HOME_CVM_SORT_TYPE, SortPopup.SortType.DEFAULT.ordinal)
    }

    private fun initBanner() {
        viewLifecycleOwner.lifecycleScope.launch {
            val response = httpCall2(false) { getActivityBanner() }
            // The fragment may have detached while the request was suspended.
            if (!isAdded) return@launch
            // Null entries and entries with a blank bannerUrl are dropped. If none remain, the
            // banner is hidden.
            val result = response.data?.filterNotNull()?.filter { !it.bannerUrl.isNullOrBlank() }
                ?: emptyList()
            if (result.isEmpty()) {
                mBinding.banner.visibility = View.GONE
                return@launch
            }
            mBinding.banner.visibility = View.VISIBLE
            mBinding.banner
                .setAdapter(ImageAdapter(result), result.size > 1)
                .setIndicator(CircleIndicator(requireContext()))
                .addBannerLifecycleObserver(viewLifecycleOwner)
                .setOnBannerListener { data, _ ->
                    (data as? GetActivityBannerResp)?.let { onHomeBannerClick(it) }
                }

        }
    }

    private fun onHomeBannerClick(data: GetActivityBannerResp) {
        // A targetPage or selectPage value not listed here does nothing.
        when (data.targetPage) {
            "2", "4" -> {
                // 跳转h5活动页
                if (!data.targetUrl.isNullOrBlank()) {
                    WebViewActivity.startWebViewActivity(
                        requireContext(),
                        data.bannerName,
                        data.targetUrl
                    )
                }
            }

            "3" -> {
                when (data.selectPage) {
                    // 跳转我的豆子页
                    1 -> {
                        MyBeansActivity.startMyBeansActivity(requireContext())
                    }

                    // 跳转购买页面
                    2 -> {
                        CvmActivity.start(requireContext())
                    }

                    // 跳转云空间页面
                    3 -> {
                        CloudSpaceActivity.startCloudSpaceActivity(requireContext())
                    }
                }
            }
        }
    }

    override fun onItemDragMoving(source: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) {}

    /**
     * 排序弹窗回调：按选择的排序方式重排首页设备列表
     */
    inner class SortPopupCallback : SortPopup.Callback {
        override fun onSort(sortType: SortPopup.SortType) {
            this@HomeFragment.sortCVMListHome(sortType)
        }
    }
}
