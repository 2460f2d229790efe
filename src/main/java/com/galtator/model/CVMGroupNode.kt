package com.galtator.model

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.galtator.bean.cvm.CVMGroup

/**
 * A group header in the group lists; its children are the group's currently shown devices.
 */
class CVMGroupNode(val cvmGroup: CVMGroup) : BaseExpandNode() {

    var selectState: SelectState = SelectState.UNSELECT

    override val childNode: MutableList<BaseNode> =
        cvmGroup.currUserPads.map { CVMNode(it) }.toMutableList<BaseNode>()

    /** Derives the group's check state from its devices'. */
    fun refreshSelectState() {
        val devices = childNode.filterIsInstance<CVMNode>()
        val selected = devices.count { it.isSelected }
        selectState = when {
            selected == 0 -> SelectState.UNSELECT
            selected == devices.size -> SelectState.SELECTED
            else -> SelectState.HALF_SELECT
        }
    }
}
