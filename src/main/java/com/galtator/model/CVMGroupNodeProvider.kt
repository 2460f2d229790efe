/*
 * Renders the header row of each CVMGroupNode in an expandable node list and forwards taps on its
 * controls to the supplied listener. A full bind goes from convert into updateUI, which fills the
 * name, the count, the checkbox, rename/delete visibility, the divider, the arrow and the
 * background. A partial bind with an Int payload either repeats that with an animated arrow or
 * only redraws the background. The background also reads the adapter's drag-highlight group id, so
 * it depends on state held by GroupManageAdapter.
 */
package com.galtator.model

import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

import androidx.core.view.ViewCompat

import cn.elnonia.app.R
import cn.elnonia.app.adapter.GroupManageAdapter

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.widget.OnRVItemClickListener
import com.britenia.ability.utils.ResUtil
import com.britenia.ability.utils.ViewUtils

class CVMGroupNodeProvider(
    private val mOnRVItemClickListener: OnRVItemClickListener<Any, BaseViewHolder>,
    groupType: Int
) : BaseNodeProvider() {

    /**
     * The multi-provider adapter sends nodes whose item type is 1 to this provider;
     * CVMNodeProvider takes type 2 for the child rows.
     */
    override val itemViewType: Int
        get() = 1
    override val layoutId: Int
        get() = R.layout.item_group_manage_head

    override fun onViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        // Registering these ids makes the base provider call onChildClick when any of them is
        // tapped, including the whole row through cl_item_group_root.
        addChildClickViewIds(
            R.id.cl_item_group_root,
            R.id.iv_item_group_expand_collapse,
            R.id.iv_item_group_selector,
            R.id.tv_item_group_delete,
            R.id.tv_item_group_rename,
        )
    }

    /**
     * Full bind without payloads: nodes of any other type are left untouched, and the arrow is set
     * without animation.
     */
    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        if (item is CVMGroupNode) {
            updateUI(helper, item, false)
        }
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode, payloads: List<Any>) {
        // Each payload is applied in turn: 110 reruns the whole bind with an animated arrow, 120
        // only redraws the card background, and any other value does nothing.
        payloads.forEach { payload ->
            when {
                payload is Int && payload == 110 -> {
                    updateUI(helper, item, true)
                }
                payload is Int && payload == 120 && item is CVMGroupNode -> {
                    applyHeaderCardBg(helper, item)
                }
            }
        }
    }

    private fun updateUI(helper: BaseViewHolder, item: BaseNode, isAnimate: Boolean) {
        if (item is CVMGroupNode) {
            helper.setText(R.id.tv_item_group_name, item.cvmGroup.groupName)
            helper.setText(
                R.id.tv_item_group_cvm_count,
                ResUtil.getString(R.string.group_manage_cvm_count, item.cvmGroup.groupPadCount)
            )
            val ivSelectedImage = helper.getView<ImageView>(R.id.iv_item_group_selector)
            when (item.selectState) {
                SelectState.UNSELECT -> {
                    ivSelectedImage.setImageResource(R.drawable.ic_group_manage_checkbox_unselected_16dp)
                }
                SelectState.SELECTED -> {
                    ivSelectedImage.setImageResource(R.drawable.ic_group_manage_checkbox_selected_16dp)
                }
                SelectState.HALF_SELECT -> {
                    ivSelectedImage.setImageResource(R.drawable.ic_group_manage_group_half)
                }
            }
            // Rename and delete share one visibility rule: both need isEditable and a groupId that
            // is neither 0 nor -1, so an editable group with id 5 shows both, while id 0 or -1
            // hides both.
            val isShowRenameOrDelete =
                item.cvmGroup.isEditable && item.cvmGroup.groupId != 0 // groupId 为 0 时不显示重命名和删除
            val isUngrouped =
                item.cvmGroup.isEditable && item.cvmGroup.groupId != -1 // groupId 为 -1 时不显示重命名和删除
            ViewUtils.setVisible(
                helper.getView(R.id.tv_item_group_rename),
                isShowRenameOrDelete && isUngrouped
            )
            ViewUtils.setVisible(
                helper.getView(R.id.tv_item_group_delete),
                isShowRenameOrDelete && isUngrouped
            )
            // A group marked expanded but with no children counts as collapsed for the divider and
            // the background, though the arrow still follows isExpanded alone.
            val isExpanded = item.isExpanded && item.childNode.isNotEmpty()
            ViewUtils.setVisible(helper.getView(R.id.v_item_group_divide), isExpanded)
            val arrow = helper.getView<ImageView>(R.id.iv_item_group_expand_collapse)
            setArrowSpin(arrow, item, isAnimate)
            applyHeaderCardBg(helper, item)
        }
    }

    /**
     * 展开且有子项时用上半卡片背景；拖入高亮时用高亮背景；两者可组合，设置在 cl_item_group_root 上
     */
    private fun applyHeaderCardBg(helper: BaseViewHolder, item: CVMGroupNode) {
        val adapter = (getAdapter() as? GroupManageAdapter)
        // If the adapter is not a GroupManageAdapter, the safe call gives null instead of
        // throwing.
        val dragHighlight = adapter?.dragHighlightGroupId == item.cvmGroup.groupId
        val expanded = item.isExpanded && item.childNode.isNotEmpty()
        val bgRes = when {
            dragHighlight && expanded -> R.drawable.bg_group_card_top_highlight
            dragHighlight -> R.drawable.bg_group_card_full_highlight
            expanded -> R.drawable.bg_group_card_top
            else -> R.drawable.bg_group_card_full
        }
        helper.getView<View>(R.id.cl_item_group_root).setBackgroundResource(bgRes)
    }

    /**
     * Expanded headers get the arrow at 90 degrees and collapsed ones at 0. With isAnimate the
     * change runs as a 200 ms decelerating rotation; otherwise the angle is set at once, so a
     * plain bind on a recycled view never keeps a stale angle.
     */
    private fun setArrowSpin(imageView: ImageView, data: BaseExpandNode, isAnimate: Boolean) {
        if (data.isExpanded == true) {
            if (isAnimate) {
                val animate = ViewCompat.animate(imageView)
                animate.setDuration(200)
                    .setInterpolator(DecelerateInterpolator())
                    .rotation(90f)
                    .start()
            } else {
                imageView.rotation = 90f
            }
        } else {
            if (isAnimate) {
                val animate = ViewCompat.animate(imageView)
                animate.setDuration(200)
                    .setInterpolator(DecelerateInterpolator())
                    .rotation(0f)
                    .start()
            } else {
                imageView.rotation = 0f
            }
        }
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: BaseNode,
        position: Int
    ) {
        // -1 is RecyclerView's NO_POSITION, reported when the holder is no longer bound to an
        // adapter item, so such clicks are dropped.
        if (position == -1) {
            return
        }
        mOnRVItemClickListener.onItemClick(data, helper, position, view)
    }
}
