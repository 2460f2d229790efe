/*
 * Renders a backup entry row (view type 2) in a node-tree RecyclerView adapter, showing the
 * backup's name and its formatted size. Taps on the recovery and delete views go to the injected
 * listener. A tap on the row itself toggles the node through the owning adapter's expand and
 * collapse methods.
 */
package cn.elnonia.app.mine.provider

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.elnonia.app.R
import cn.elnonia.app.service.vo.BackUpDataNode

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.utils.FileSizeUtils
import com.galtator.widget.OnRVItemClickListener
import com.britenia.ability.utils.ResUtil

class ChildProvider(
    private val mOnRVItemClickListener: OnRVItemClickListener<Any, BaseViewHolder>,
) : BaseNodeProvider() {
    override val itemViewType: Int
        get() = 2
    override val layoutId: Int
        get() = R.layout.item_child_node_view

    override fun onViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        // Registering these ids routes taps on them to onChildClick rather than onClick.
        addChildClickViewIds(R.id.item_recovery_vm)
        addChildClickViewIds(R.id.child_delete_vm)
    }

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        if (data is BackUpDataNode) {
            val cloudName = helper.getView<TextView>(R.id.cloud_vm_name)
            val cloudStorage = helper.getView<TextView>(R.id.storage_size)
            cloudName.text = data.userPad.padName
            // The raw backPackageSize goes through FileSizeUtils.format first, and the result
            // fills the occupy_size string template.
            cloudStorage.text = ResUtil.getString(R.string.occupy_size, FileSizeUtils.format(data.userPad.backPackageSize))
        }
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        // A holder with no adapter position (RecyclerView.NO_POSITION) is ignored, so the listener
        // never receives -1.
        if (position != RecyclerView.NO_POSITION) {
            mOnRVItemClickListener.onItemClick(data, helper, position, view)
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        // An expanded backup node collapses. Any other node is expanded, and the adapter's
        // expandAndCollapseOther collapses the others.
        if (data is BackUpDataNode && data.isExpanded) {
            getAdapter()?.collapse(position)
        } else {
            getAdapter()?.expandAndCollapseOther(position)
        }
    }

}
