/*
 * Node-tree adapter whose rows are either BackUpDataGroupNode heads or BackUpDataNode children.
 * Each kind is drawn by its own provider, and both providers share the click listener passed in.
 * getItemType maps each node's class to a view type.
 */
package cn.elnonia.app.mine.adapter

import cn.elnonia.app.mine.provider.ChildProvider
import cn.elnonia.app.mine.provider.HeadProvider
import cn.elnonia.app.service.vo.BackUpDataGroupNode
import cn.elnonia.app.service.vo.BackUpDataNode
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.widget.OnRVItemClickListener

class GroupListAdapter(mOnRVItemClickListener: OnRVItemClickListener<Any, BaseViewHolder>) :
    BaseNodeAdapter() {

    companion object {
        /**
         * View types returned by getItemType for head and child nodes.
         */
        const val HEAD: Int = 1
        const val CHILD: Int = 2
        const val EXPAND_COLLAPSE_PAYLOAD: Int = 110

    }

    init {
        addNodeProvider(HeadProvider(mOnRVItemClickListener))
        addNodeProvider(ChildProvider(mOnRVItemClickListener))
    }

    /**
     * The class of the node decides its type; a node of any other class gets -1, which matches
     * neither HEAD nor CHILD.
     */
    override fun getItemType(
        data: List<BaseNode>,
        position: Int,
    ): Int {
        val node = data[position]
        return when (node) {
            is BackUpDataGroupNode -> HEAD
            is BackUpDataNode -> CHILD
            else -> -1
        }
    }
}
