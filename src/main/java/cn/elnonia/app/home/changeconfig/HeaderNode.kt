/*
 * Group node holding one response wrap and its child rows; headers use view type 0.
 */
package cn.elnonia.app.home.changeconfig

import cn.elnonia.app.service.vo.GetUpOrDownEquipmentListResp
import com.chad.library.adapter.base.entity.node.BaseNode

class HeaderNode(val wrap: GetUpOrDownEquipmentListResp.Wrap, override val childNode: MutableList<BaseNode>?) :BaseNode() {
    companion object{
        const val ITEM_TYPE = 0
    }
}
