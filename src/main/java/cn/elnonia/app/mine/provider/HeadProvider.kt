/*
 * Renders a group header row (view type 1) that shows the group name, its device count and an
 * arrow reflecting whether the group is expanded. Tapping the header asks the adapter to expand or
 * collapse the group with PAYLOAD_EXPAND_COLLAPSE. The payload overload of convert then only
 * rotates the arrow with animation and does not rebind the whole row. Taps on the delete view go
 * to the injected listener.
 */
package cn.elnonia.app.mine.provider

import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import cn.elnonia.app.R
import cn.elnonia.app.service.vo.BackUpDataGroupNode

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.widget.OnRVItemClickListener
import com.britenia.ability.utils.ResUtil

/** 展开/收起时用于局部刷新箭头的 payload */
private const val PAYLOAD_EXPAND_COLLAPSE = 110

class HeadProvider(
    private val mOnRVItemClickListener: OnRVItemClickListener<Any, BaseViewHolder>,
) : BaseNodeProvider() {
    override val itemViewType: Int
        get() = 1
    override val layoutId: Int
        get() = R.layout.item_head_node

    override fun onViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        addChildClickViewIds(R.id.head_delete_vm)
    }

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        if (data is BackUpDataGroupNode) {

            val arrowImageView = helper.getView<ImageView>(R.id.arrow_icon)
            val groupName = helper.getView<TextView>(R.id.group_name)
            val deviceCount = helper.getView<TextView>(R.id.device_count)
            // The arrow image itself never changes; only its rotation shows the state, 0 degrees
            // when expanded and 180 when collapsed.
            arrowImageView.setImageResource(R.mipmap.arrow_up)
            // A full bind snaps the rotation without animation, so a recycled holder shows the
            // correct state at once.
            setArrowSpin(arrowImageView, data, false)
            groupName.text = data.group.groupName
            deviceCount.text =
                ResUtil.getString(R.string.total_devices_count, data.group.groupPadCount.toString())
        }
    }

    override fun convert(helper: BaseViewHolder, data: BaseNode, payloads: List<Any>) {
        // Only an Int payload equal to PAYLOAD_EXPAND_COLLAPSE triggers work; any other payload
        // leaves the row untouched.
        for (payload in payloads) {
            if (payload is Int && payload == PAYLOAD_EXPAND_COLLAPSE) {
                val imageView = helper.getView<ImageView>(R.id.arrow_icon)
                setArrowSpin(imageView, data, true)
            }
        }
    }

    /**
     * Expanded groups get 0 degrees; collapsed groups and non-group nodes get 180. With isAnimate
     * the change runs as a 200 ms decelerating rotation; otherwise it is set directly.
     */
    private fun setArrowSpin(imageView: ImageView, data: BaseNode, isAnimate: Boolean) {
        if (data is BackUpDataGroupNode && data.isExpanded) {
            if (isAnimate) {
                ViewCompat.animate(imageView).setDuration(200)
                    .setInterpolator(DecelerateInterpolator()).rotation(0f).start()
            } else {
                imageView.rotation = 0f
            }
        } else {
            if (isAnimate) {
                ViewCompat.animate(imageView).setDuration(200)
                    .setInterpolator(DecelerateInterpolator()).rotation(180f).start()
            } else {
                imageView.rotation = 180f
            }
        }
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        if (position != RecyclerView.NO_POSITION) {
            mOnRVItemClickListener.onItemClick(data, helper, position, view)
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        // The payload passed here comes back to the payload convert overload, which animates only
        // the arrow.
        getAdapter()!!.expandOrCollapse(position, true, true, PAYLOAD_EXPAND_COLLAPSE)
    }
}
