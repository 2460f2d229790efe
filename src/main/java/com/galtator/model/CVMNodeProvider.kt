/*
 * Binds each CVMNode child row under a group header: name, grant marker, sub code, a running or
 * remaining time, status labels and a selected state. The row's look depends on its place among
 * its sibling nodes, found through findSelfNodeList on the attached adapter. That position sets a
 * different background, content gravity, bottom padding, minimum height and divider for the first,
 * middle and last rows. Taps anywhere on the row root go through onChildClick to the listener, as
 * in the header provider.
 */
package com.galtator.model

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.elnonia.app.R

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.utils.FormatterUtils
import com.galtator.utils.ex.isPayMonthly
import com.galtator.utils.findSelfNodeList
import com.galtator.widget.OnRVItemClickListener
import com.britenia.ability.utils.ResUtil
import com.britenia.ability.utils.ViewUtils

class CVMNodeProvider(
    private val mOnRVItemClickListener: OnRVItemClickListener<Any, BaseViewHolder>,
    groupType: Int
) : BaseNodeProvider() {

    /**
     * Item type 2 sends child nodes here, separate from the type 1 header rows.
     */
    override val itemViewType: Int
        get() = 2
    override val layoutId: Int
        get() = R.layout.item_group_manage_child

    override fun onViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        // Only the row root is registered, so the whole card is a single click target.
        addChildClickViewIds(R.id.fl_item_group_cvm_root)
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        if (item is CVMNode) {
            helper.setText(R.id.tv_item_group_cvm_name, item.cloudVM.padName)
            helper.setVisible(R.id.tv_item_group_cvm_granted, item.cloudVM.isGrantedToOther)
            helper.setText(
                R.id.tv_item_group_cvm_pad_code,
                ResUtil.getString(R.string.commons_id_prefix, item.cloudVM.subCode)
            )
            // Monthly-paid machines show the time left until authorizedExpirationTimeTamp; others
            // show the time since bootTime. For example, a bootTime 90 minutes ago passes
            // 5,400,000 ms to the formatter.
            if (item.cloudVM.isPayMonthly()) {
                helper.setText(
                    R.id.tv_item_group_cvm_online_time,
                    ResUtil.getString(
                        R.string.commons_cvm_remaining_time,
                        FormatterUtils.formatTimeMillisWithDDhhmm(
                            item.cloudVM.authorizedExpirationTimeTamp - System.currentTimeMillis(),
                            ResUtil.getString(R.string.commons_day_format),
                            ResUtil.getString(R.string.commons_hour_format),
                            ResUtil.getString(R.string.commons_minute_format)
                        )
                    )
                )
            } else {
                helper.setText(
                    R.id.tv_item_group_cvm_online_time,
                    ResUtil.getString(
                        R.string.commons_cvm_online_time,
                        FormatterUtils.formatTimeMillisWithDDhhmm(
                            System.currentTimeMillis() - item.cloudVM.bootTime,
                            ResUtil.getString(R.string.commons_day_format),
                            ResUtil.getString(R.string.commons_hour_format),
                            ResUtil.getString(R.string.commons_minute_format)
                        )
                    )
                )
            }
            val ivSelectedImage = helper.getView<ImageView>(R.id.iv_item_group_cvm_selector)
            // Only the selected flag is set here, whereas the header swaps among three images.
            ivSelectedImage.isSelected = item.isSelected
            // Requires the provider to be attached to an adapter; the !! throws otherwise.
            val adapterParent = getAdapter()!!
            val layoutParams: FrameLayout.LayoutParams
            val parentSelfNodeList = findSelfNodeList(adapterParent, item)
            val indexOfNode = parentSelfNodeList.indexOf(item)
            // Position among siblings drives the rest of the layout. With three children, index 0
            // gets TOP gravity, 44dp and a middle card, and index 1 gets CENTER, 56dp and a middle
            // card. Index 2 gets CENTER, 68dp, a bottom card, 12dp bottom padding and no divider.
            val lastNode = indexOfNode == parentSelfNodeList.size - 1

            helper.getView<FrameLayout>(R.id.fl_item_group_cvm_root).setBackgroundResource(
                if (lastNode) R.drawable.bg_group_card_bottom else R.drawable.bg_group_card_middle
            )
            ViewUtils.setVisible(helper.getView(R.id.v_item_group_cvm_divide), !lastNode)
            layoutParams =
                helper.getView<ConstraintLayout>(R.id.cl_item_group_cvm_content_root).layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = when (indexOfNode) {
                0 -> Gravity.TOP
                else -> Gravity.CENTER
            }
            // Both branches set the padding, so a recycled holder does not keep the 12dp from an
            // earlier last row; the minimum height below is likewise set in every case.
            if (lastNode) {
                helper.getView<ConstraintLayout>(R.id.cl_item_group_cvm_content_root)
                    .setPadding(0, 0, 0, ConvertUtils.dp2px(12f))
            } else {
                helper.getView<ConstraintLayout>(R.id.cl_item_group_cvm_content_root)
                    .setPadding(0, 0, 0, 0)
            }
            // 控制最小高度
            when (indexOfNode) {
                // Index 0 is checked before lastNode, so a group's only child gets 44dp together
                // with the bottom card and the 12dp padding.
                0 -> {
                    helper.getView<FrameLayout>(R.id.fl_item_group_cvm_root)
                        .setMinimumHeight(ConvertUtils.dp2px(44f))
                }
                else -> {
                    if (lastNode) {
                        helper.getView<FrameLayout>(R.id.fl_item_group_cvm_root)
                            .setMinimumHeight(ConvertUtils.dp2px(68f))
                    } else {
                        helper.getView<FrameLayout>(R.id.fl_item_group_cvm_root)
                            .setMinimumHeight(ConvertUtils.dp2px(56f))
                    }
                }
            }
            // 状态 1、3 显示开机信息；2、4、5 显示关机信息
            when (item.cloudVM.status) {
                // INVISIBLE rather than GONE keeps the hidden views' space in the layout when the
                // status switches between these two sets.
                1, 3 -> {
                    helper.getView<View>(R.id.tv_item_group_cvm_status_boot).visibility =
                        View.VISIBLE
                    helper.getView<View>(R.id.tv_item_group_cvm_status_shutdown).visibility =
                        View.INVISIBLE
                    helper.getView<View>(R.id.tv_item_group_cvm_pad_code).visibility =
                        View.VISIBLE
                    helper.getView<View>(R.id.tv_item_group_cvm_online_time).visibility =
                        View.VISIBLE
                }
                2, 4, 5 -> {
                    helper.getView<View>(R.id.tv_item_group_cvm_status_boot).visibility =
                        View.INVISIBLE
                    helper.getView<View>(R.id.tv_item_group_cvm_status_shutdown).visibility =
                        View.VISIBLE
                    helper.getView<View>(R.id.tv_item_group_cvm_pad_code).visibility =
                        View.INVISIBLE
                    helper.getView<View>(R.id.tv_item_group_cvm_online_time).visibility =
                        View.INVISIBLE
                }
                else -> {

                }
            }
        }
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: BaseNode,
        position: Int
    ) {
        // Same NO_POSITION guard as the header provider: clicks on a holder no longer bound to an
        // item are dropped.
        if (position == -1) {
            return
        }
        mOnRVItemClickListener.onItemClick(data, helper, position, view)
    }
}
