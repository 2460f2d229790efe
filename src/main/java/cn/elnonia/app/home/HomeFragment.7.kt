package cn.elnonia.app.home

import android.os.Bundle
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.activity.MoveGroupFragment
import cn.elnonia.app.adapter.HomeCVMAdapter
import cn.elnonia.app.databinding.LayoutHomeFragmentBinding
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.OperateGroupRequest
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.lxj.androidktx.core.gone
import com.galtator.bean.cvm.CVMGroup
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.ex.PodsCache
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.FragmentContainerActivity
import com.britenia.baseview.SingleLineInputDialog
import kotlinx.coroutines.launch

class HomeFragment : BaseCompatFragment<LayoutHomeFragmentBinding>(),
        HomeCVMAdapter.HomeCVMAdapterInterface, IEventMessageReceiver, OnItemDragListener {

    private lateinit var mHomeCVMAdapter: HomeCVMAdapter
    var shouldHandleBackPressed = false
    private var groupDrawerController: GroupDrawerController? = null

    fun toggleBatchOperateMode(enable: Boolean) {
        shouldHandleBackPressed = enable
        // Drag reordering and pull-to-refresh are off while batch mode is on.
        mHomeCVMAdapter.draggableModule.isDragEnabled = !enable
        mHomeCVMAdapter.toggleBatchOperateMode(enable)
        mBinding.refreshCvm.setEnableRefresh(!enable)
        if (enable) {
            mBinding.appbar.setExpanded(false, true)
            // Cancels any pending delayed job so it does not run during batch operation.
            getHomeViewModel().delayJob?.cancel()
            mBinding.clHeader.visibility = View.GONE
            mBinding.clBatchHeader.visibility = View.VISIBLE
            mBinding.clBatchNext.visibility = View.VISIBLE
            mBinding.tabLayout.gone()
            mBinding.refreshCvm.setEnableRefresh(false)
            mBinding.tvSelectVmCount.setText(
                    ResUtil.getString(R.string.home_selected_vm_count, "0")
            )
            mBinding.btnBatchAll.setText(ResUtil.getString(R.string.commons_select_all))
        } else {
            mBinding.clHeader.visibility = View.VISIBLE
            mBinding.clBatchHeader.visibility = View.GONE
            mBinding.clBatchNext.visibility = View.GONE
            mBinding.tabLayout.gone()
            // Clears every selection so no stale picks survive leaving batch mode.
            for (cvm in getHomeViewModel().mCurrCVMList) {
                cvm.isSelected = false
            }
            mHomeCVMAdapter.toggleBatchOperateMode(false)
            // Re-emit the current group so observers reload the list
            getHomeViewModel().selectedCVMGroup.value = getHomeViewModel().selectedCVMGroup.value
        }
        val toggleHomeBottomTabVisibility = EventMessage()
        toggleHomeBottomTabVisibility.setAction("toggle_home_bottom_tab_visibility")
        // The bottom tab is shown only when batch mode is turned off.
        toggleHomeBottomTabVisibility.putExtra("toggle_home_bottom_show_tab_extra", !enable)
        GlobalEventBus.getInstance().publisher.post(toggleHomeBottomTabVisibility)
    }

    private fun setupGroupDrawer() {
        val groupDrawerBinding = mBinding.navGroupDrawer
        val controller = GroupDrawerController(
            requireActivity(),
            lifecycleScope,
            groupDrawerBinding.rvGroups,
            groupDrawerBinding.btnDrawerMove,
            ::openMoveGroup,
            ::selectGroupAndClose,
            { state: String -> groupDrawerBinding.tvDrawerExpandToggle.text = state }
        )
        groupDrawerController = controller

        groupDrawerBinding.tvDrawerExpandToggle.setOnClickListener {
            controller.toggleExpandAll()
        }
        groupDrawerBinding.tvDrawerNewGroup.setOnClickListener {
            controller.showNewGroupDialog()
        }
        groupDrawerBinding.btnDrawerMove.setOnClickListener {
            controller.onMoveButtonClicked()
        }
        groupDrawerBinding.btnDrawerAllDevices.setOnClickListener {
            // The first group in the list is used for "all devices"; nothing happens if the list
            // is null or empty.
            getHomeViewModel().mGroupList.value?.firstOrNull()?.let(::selectGroupAndClose)
        }

        val drawerLayout = mBinding.drawerLayout
        groupDrawerBinding.drawerRoot.apply {
            layoutParams = layoutParams.apply {
                // The drawer is five sixths of the screen width; multiplying before dividing keeps
                // integer precision, e.g. 1080px gives 900px.
                width = resources.displayMetrics.widthPixels * 5 / 6
            }
        }
        val statusBarHeight = statusBarHeightPx()
        // Top padding equal to the status bar height keeps drawer content below the status bar.
        groupDrawerBinding.drawerRoot.setPadding(
            groupDrawerBinding.drawerRoot.paddingLeft, statusBarHeight,
            groupDrawerBinding.drawerRoot.paddingRight, groupDrawerBinding.drawerRoot.paddingBottom
        )

        // Sets the edge size again after every layout change, as well as once right now, so the
        // wider edge is reapplied after each layout pass.
        drawerLayout.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            setupDrawerEdge()
        }
        setupDrawerEdge()

        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) {
                // Reloads the group data whenever the drawer starts moving (dragging or settling),
                // so the list is current before it is fully open.
                if (newState != DrawerLayout.STATE_IDLE) {
                    refreshGroupDrawerData()
                }
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                (activity as? MainActivity)?.setBottomNavVisible(slideOffset == 0f)
            }

            override fun onDrawerClosed(drawerView: View) {
                (activity as? MainActivity)?.setBottomNavVisible(true)
            }
        })
    }

    private fun refreshGroupDrawerData() {
        groupDrawerController?.loadData(false)
    }

    private fun selectGroupAndClose(group: CVMGroup) {
        // Set before the group changes, so whatever the group change triggers sees this flag.
        mHomeCVMAdapter.mShowRefresh = true
        getHomeViewModel().selectedCVMGroup.value = group
        // Persists the chosen group id under "GROUP_ID".
        VMOSMMKV.config().putInt("GROUP_ID", group.groupId)
        mBinding.drawerLayout.closeDrawer(GravityCompat.START)
    }

    private fun openMoveGroup(groups: ArrayList<CVMGroup>, cvmList: ArrayList<CloudVM>) {
        // The container is started with an empty Bundle, so the lists reach MoveGroupFragment
        // through PodsCache and must be set before starting it.
        PodsCache.cvmGroupList = groups
        PodsCache.cloudVMList = cvmList
        FragmentContainerActivity.startContainer(
            requireContext(), MoveGroupFragment::class.java, bundle = Bundle()
        )
        mBinding.drawerLayout.closeDrawer(GravityCompat.START)
    }

    private fun showGroupPop() {
        refreshGroupDrawerData()
        mBinding.drawerLayout.openDrawer(GravityCompat.START)
    }

    private fun statusBarHeightPx(): Int {
        // Looks up the platform status bar height by name and falls back to 0 if that resource is
        // missing.
        val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) resources.getDimensionPixelSize(resId) else 0
    }

    private fun getDrawerEdgePx(): Int {
        val density = resources.displayMetrics.density
        // 80dp converted to pixels, e.g. density 3.0 gives 240px.
        return (80f * density).toInt()
    }

    // Widens the edge area from which the drawer can be swiped open
    private fun setupDrawerEdge() {
        // Reads DrawerLayout's private left dragger and sets its edge size by reflection;
        // runCatching swallows any failure, leaving the default edge width in place.
        runCatching {
            val draggerField = DrawerLayout::class.java.getDeclaredField("mLeftDragger")
            draggerField.isAccessible = true
            // A null dragger ends the block without changing anything.
            val dragger = draggerField.get(mBinding.drawerLayout) ?: return@runCatching
            val edgeField = dragger.javaClass.getDeclaredField("mEdgeSize")
            edgeField.isAccessible = true
            edgeField.setInt(dragger, getDrawerEdgePx())
        }
    }

    private fun showCreateGroupDialog() {
        val singleLineInputDialog = SingleLineInputDialog(requireContext())
        singleLineInputDialog.setDialogTitle(ResUtil.getString(R.string.commons_new_group))
        singleLineInputDialog.setMaxLength(15)
        singleLineInputDialog.editText.hint = getString(R.string.please_input_group_name)
        singleLineInputDialog.setConfirmClickListener(getString(R.string.commons_confirm)) { dialog, _ ->
            val newName = singleLineInputDialog.editText.text.toString()
            if (newName.isEmpty()) {
                ToastUtils.showLong(getString(R.string.group_name_can_not_empty))
                return@setConfirmClickListener
            } else if (newName.length > 15) {
                ToastUtils.showShort(
                    ResUtil.getString(
                        R.string.commons_name_too_long
                    )
                )
                return@setConfirmClickListener
            }
            createGroup(newName)
            dialog.dismissDialog()
        }.setCancelClickListener(getString(R.string.commons_cancel)) { dialog, _ ->
            dialog.dismissDialog()
        }
        singleLineInputDialog.showDialog()
    }

    private fun createGroup(name: String) {
        // Tied to the view lifecycle, so the request is cancelled if the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val operateGroupRequest = OperateGroupRequest()
            operateGroupRequest.operateType = 1
            operateGroupRequest.groupName = name

            val response = vmosHttpRequest<BaseResponse> {
                apiServer = { createGroupApiServer(operateGroupRequest) }
                errorHandler = { createGroupErrorHandler() }
            } ?: return@launch

            ToastUtils.showLong(getString(R.string.add_success))
            GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
        }
    }
}
