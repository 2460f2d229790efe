package com.galtator.model

import com.chad.library.adapter.base.entity.node.BaseNode
import com.galtator.bean.cvm.CloudVM

/**
 * A device row under a group in the group lists.
 */
class CVMNode(val cloudVM: CloudVM) : BaseNode() {
    var isSelected: Boolean = false

    override val childNode: MutableList<BaseNode>? = null
}
