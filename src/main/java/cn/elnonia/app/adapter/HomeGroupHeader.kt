package cn.elnonia.app.adapter

import com.galtator.bean.cvm.CloudVM

/**
 * 分组头部; [expanded] 为该组的折叠状态, 默认展开.
 */
data class HomeGroupHeader(
    val groupId: Int,
    val groupName: String,
    val pads: List<CloudVM>,
    var expanded: Boolean = true,
)
