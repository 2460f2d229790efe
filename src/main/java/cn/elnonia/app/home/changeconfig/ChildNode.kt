/*
 * Wraps one configuration as a child row of a node-tree adapter, with an optional category name
 * and nested nodes, tagged as item type 1.
 */
package cn.elnonia.app.home.changeconfig

import cn.elnonia.app.service.vo.GetUpOrDownEquipmentListResp

import com.chad.library.adapter.base.entity.node.BaseNode

class ChildNode(
    val node: GetUpOrDownEquipmentListResp.Wrap.UpOrDownGoodsConfigVo,
    val categoryName: String? = null,
    override val childNode: MutableList<BaseNode>? = null
) : BaseNode() {

    companion object {
        const val ITEM_TYPE = 1
    }
}
