package cn.elnonia.app.home

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import cn.elnonia.app.adapter.HomeCVMAdapter
import cn.elnonia.app.adapter.HomeGroupHeader
import cn.elnonia.app.databinding.LayoutHomeFragmentBinding
import cn.elnonia.app.dialog.SortPopup
import cn.elnonia.app.dialog.ViewingPopup
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.home.strategy.ViewSlotManager
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.galtator.bean.cvm.CVMGroup
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.baseview.BaseCompatFragment

class HomeFragment : BaseCompatFragment<LayoutHomeFragmentBinding>(),
	HomeCVMAdapter.HomeCVMAdapterInterface, IEventMessageReceiver,
	OnItemDragListener {
	
	//region - variables
	
	/**
	 * 云手机Adapter
	 */
	private lateinit var mHomeCVMAdapter: HomeCVMAdapter
	
	/**
	 * 用于单格/穿透视图的分页对齐
	 */
	private var snapHelper: ViewPagerSnapHelper? = null
	
	/**
	 * ViewSlot 策略管理器
	 */
	private val viewSlotManager = ViewSlotManager()
	
	//endregion
	
	
	//region - 排序相关
	
	/**
	 * 当前排序类型
     */
	private var mCurrentSortType: SortPopup.SortType? = null
	
	inner class SortPopupCallback : SortPopup.Callback {
		override fun onSort(sortType: SortPopup.SortType) {
			// 排序云手机列表
			sortCVMListHome(sortType)
		}
	}

	//region - refreshGroupUI

	internal fun refreshGroupUI(cVMGroup: CVMGroup?) {
		getMBinding().tvHomeGroupTitle.text = cVMGroup?.groupName
		mHomeCVMAdapter.setViewSlotType(getHomeViewModel().mCurrViewSlotType.value!!)

		if (isSectionMode(cVMGroup)) {
			mHomeCVMAdapter.setData(buildSectionedData(cVMGroup))
		} else {
			// The pads are copied into a list of Any so the ADD marker can be appended. A null
			// group gives an empty list.
			val dataList = ArrayList<Any>(cVMGroup?.currUserPads ?: emptyList())
			if (shouldShowAddCVMItem(cVMGroup)) {
				dataList.add(HomeCVMAdapter.ViewSlotType.ADD)
			}
			mHomeCVMAdapter.setData(dataList)
		}

		// The empty state depends on all groups, not on the adapter data, so a group with no pads
		// still shows the list.
		updateEmptyState()
	}

	private fun updateEmptyState() {
		// 全局无云机, 且非穿透模式、非批量模式 -> 显示空态
		val showEmpty = (!hasAnyCVM()) && getHomeViewModel().mCurrViewSlotType.value != HomeCVMAdapter.ViewSlotType.PENETRATE && !mHomeCVMAdapter!!.getBatchOperateMode()
		getMBinding().cvEmptyNoCvm.visibility = if (showEmpty) View.VISIBLE else View.GONE
		getMBinding().refreshCvm.visibility = if (showEmpty) View.GONE else View.VISIBLE
	}

	private fun isSectionMode(cVMGroup: CVMGroup? = getHomeViewModel().selectedCVMGroup.value): Boolean {
		// 仅"全部实例"(groupId == -1)使用分组标题, 单格与穿透视图除外
		val viewSlotType = getHomeViewModel().mCurrViewSlotType.value
		// Section mode needs the "all instances" group (-1), no batch mode and a view type outside
		// SINGLE, PENETRATE and ADD. A null group is never sectioned.
		return cVMGroup != null && cVMGroup.groupId == -1 && (
			!mHomeCVMAdapter!!.getBatchOperateMode() &&
			viewSlotType != null && viewSlotType !in listOf(
				HomeCVMAdapter.ViewSlotType.SINGLE,
				HomeCVMAdapter.ViewSlotType.PENETRATE,
				HomeCVMAdapter.ViewSlotType.ADD
			)
		)
	}

	private fun buildSectionedData(cVMGroup: CVMGroup?): List<Any> {
		val out = ArrayList<Any>()
		val allGroups = getHomeViewModel().mGroupList.value ?: emptyList()
		// 跳过"全部实例"本身以及无云机实例的分组
		for (g in allGroups.filter { it.groupId != -1 && it.currUserPads.isNotEmpty()}) {
			val collapsed = mHomeCVMAdapter!!.getCollapsedGroupIds().contains(g.groupId)
			out.add(
				HomeGroupHeader(
					groupId = g.groupId,
					groupName = g.groupName ?: "",
					children = g.currUserPads.toMutableList(),
					expanded = !collapsed
				)
			)
			// 展开的分组在标题后追加其实例
			if (!collapsed) out.addAll(g.currUserPads)
		}
		if (shouldShowAddCVMItem(cVMGroup)) out.add(HomeCVMAdapter.ViewSlotType.ADD)
		return out
	}

	private fun shouldShowAddCVMItem(cVMGroup: CVMGroup?): Boolean {
		if (mHomeCVMAdapter!!.getBatchOperateMode()) return false
		if (getHomeViewModel().mCurrViewSlotType.value == HomeCVMAdapter.ViewSlotType.PENETRATE) return false
		// 分组 -3 / -2: 仅当"全局无任何云机"时显示添加按钮
		if (cVMGroup != null && cVMGroup.groupId == -3 || cVMGroup != null && cVMGroup.groupId == -2) {
			return !hasAnyCVM()
		}
		return true
	}
	
	/**
	 * 检查是否有任何云机实例(包括所有分组)
	 */
	private fun hasAnyCVM(): Boolean {
		val allGroups = getHomeViewModel().mGroupList.value ?: emptyList()
		// Both pad lists count, so one non-empty list anywhere hides the empty state.
		return allGroups.any { it.currUserPads.isNotEmpty() || it.userPads.isNotEmpty() }
	}

	//endregion

	//region - ViewSlot 换列数

	private fun refreshViewSlotUI() {
		val viewSlotType = getHomeViewModel().mCurrViewSlotType.value!!
		
		// 使用策略刷新UI
		viewSlotManager.getStrategy(viewSlotType)?.refreshSpanCountUI(getMBinding())
		
		// 更新列标头 SpanSize
		val layoutManager = (getMBinding().rvHome.layoutManager as? GridLayoutManager)
		layoutManager?.let { gm ->
			val span = gm.spanCount
			gm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
				override fun getSpanSize(position: Int): Int {
					// Group headers take the full row and every other item one cell. The span is
					// read after the strategy refresh above, and the lookup is rebuilt on every
					// call, so it follows the current span count. Positions outside the data count
					// as one cell.
					return if (mHomeCVMAdapter.data.getOrNull(position) is HomeGroupHeader) span else 1
				}
			}
		}
		
		// 清理旧的方向/对齐装饰
		snapHelper?.let { it.unAttachToRecyclerView(getMBinding().rvHome) ; snapHelper = null }
		
		// 设置拖动功能 Adapter
		if (getHomeViewModel().mCurrViewSlotType.value == HomeCVMAdapter.ViewSlotType.SINGLE ||
			getHomeViewModel().mCurrViewSlotType.value == HomeCVMAdapter.ViewSlotType.PENETRATE) {
			mHomeCVMAdapter!!.draggableModule.isDragEnabled = false
		} else {
			mHomeCVMAdapter!!.draggableModule.isDragEnabled = true
			mHomeCVMAdapter!!.draggableModule.setOnItemDragListener(this)
		}
		
		// 针对分页视图做布局适配
		val rv = getMBinding().rvHome
		when (getHomeViewModel().mCurrViewSlotType.value) {
			HomeCVMAdapter.ViewSlotType.SINGLE -> {
				rv.clipToPadding = true
				// Only horizontal padding is reset; the top and bottom padding are kept.
				rv.setPadding(0, rv.paddingTop, 0, rv.paddingBottom)
				// 收起 AppBar, 给列表更大的视野
				getMBinding().appbar.setExpanded(false, true)
				snapHelper = ViewPagerSnapHelper()
				snapHelper?.attachToRecyclerView(rv)
			}
			HomeCVMAdapter.ViewSlotType.PENETRATE -> {
				// 水平分页, 两侧留白
				val hPadding = SizeUtils.dp2px(44f)
				rv.clipToPadding = false
				// Turning off clipToPadding lets the neighbouring pages show in the 44dp side
				// margins.
				rv.setPadding(hPadding, rv.paddingTop, hPadding, rv.paddingBottom)
				snapHelper = ViewPagerSnapHelper()
				snapHelper?.attachToRecyclerView(rv)
			}
			else -> {
				rv.clipToPadding = true
				rv.setPadding(0, rv.paddingTop, 0, rv.paddingBottom)
				snapHelper?.attachToRecyclerView(null)
			}
		}
	}

	//endregion

	//region - 搜索与批量操作展开

	private fun expandSearch() {
		if (getMBinding().clSearchExpand.visibility == View.VISIBLE) return
		getMBinding().tvHomeGroupTitle.gone()
		getMBinding().clBatchOperate.gone()
		getMBinding().ivSearch.gone()
		val target = getMBinding().clSearchExpand
		target.alpha = 0f
		target.scaleX = 0.2f
		// The pivot on the right edge makes the box grow leftward. Before the first layout the
		// width is 0, so a fixed pivot is used.
		target.pivotX = if (target.width > 0) target.width.toFloat() else 600f
		target.visible()
		target.animate()
			.alpha(1f)
			.scaleX(1f)
			.setDuration(220)
			.withEndAction {
				// Focus and the keyboard wait until the expand animation ends.
				getMBinding().edSearch.requestFocus()
				KeyboardUtils.showSoftInput(getMBinding().edSearch)
			}
			.start()
	}

	private fun collapseSearch() {
		if (getMBinding().clSearchExpand.visibility != View.VISIBLE) return
		KeyboardUtils.hideSoftInput(getMBinding().edSearch)
		getMBinding().edSearch.clearFocus()
		if (!getMBinding().edSearch.text.isNullOrEmpty()) getMBinding().edSearch.text?.clear()
		val target = getMBinding().clSearchExpand
		target.pivotX = if (target.width > 0) target.width.toFloat() else 600f
		target.animate()
			.alpha(0f)
			.scaleX(0.2f)
			.setDuration(180)
			.withEndAction {
				target.gone()
				// Scale and alpha are restored after hiding so the view is not left half-faded.
				target.scaleX = 1f
				target.alpha = 1f
				getMBinding().tvHomeGroupTitle.visible()
				getMBinding().clBatchOperate.visible()
				getMBinding().ivSearch.visible()
			}
			.start()
	}

	//endregion

	//region - 视图切换 Popup

	private fun showViewingPop() {
		val popup = ViewingPopup(requireContext())
		popup.setCallback(ViewingPopupCallback())
		XPopup.Builder(requireContext())
			.atView(getMBinding().clBatchOperate)
            .hasNavigationBar(false)
			.popupAnimation(PopupAnimation.ScrollAlphaFromTop)
			.asCustom(popup)
			.show()
		Reporter.fire(REvent.ON_CLICK_HOME_VIEWSLOT_POPUP())
	}

	//endregion

	//region - Sort Popup

	private fun showSortPop() {
		// The current sort type is passed in and is null until a sort has been chosen.
		val popup = SortPopup(requireContext(), mCurrentSortType)
		popup.setCallback(SortPopupCallback())
		XPopup.Builder(requireContext())
			.atView(getMBinding().clBatchOperate)
            .offsetX(20)
            .hasNavigationBar(false)
			.popupAnimation(PopupAnimation.ScrollAlphaFromTop)
			.asCustom(popup)
			.show()
	}

	//endregion
	
}
