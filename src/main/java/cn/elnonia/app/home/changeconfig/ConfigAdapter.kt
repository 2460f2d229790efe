/*
 * Tree adapter that shows header groups with config rows under them. It maps each node to the view
 * type its provider declares and forwards the current configuration and row callback to
 * ChildProvider.
 */
package cn.elnonia.app.home.changeconfig

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import cn.elnonia.app.databinding.ItemChooseConfigBinding
import cn.elnonia.app.service.vo.GetUpOrDownEquipmentResp

class ConfigAdapter(currConfigResp: GetUpOrDownEquipmentResp?,
                    cityItemClicker: ((ItemChooseConfigBinding, ChildNode) -> Unit)? = null) :
    BaseNodeAdapter(null) {
    init {
        addNodeProvider(HeaderProvider())
        addNodeProvider(ChildProvider(currConfigResp, cityItemClicker))
    }
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        // These values must match the providers' itemViewType defaults: 0 for headers and 1 for
        // rows. Unknown nodes or positions out of range give -1.
        return when (data.getOrNull(position)){
            is HeaderNode -> HeaderNode.ITEM_TYPE
            is ChildNode -> 1
            else -> -1
        }
    }
}

/** 供列表分组头复用的副标题 */
fun chooseConfigSectionSubtitle(goodMonthName: String?): String? {
    // Checks run in order and the first match wins. Any name containing "惠" matches the first
    // branch before "VIP" is tested. Blank names or names with no match give null.
    if (goodMonthName.isNullOrBlank()) return null
    return when {
        goodMonthName.contains("惠享") || goodMonthName.contains("惠") -> "轻量入门"
        goodMonthName.contains("畅享") || goodMonthName.contains("畅") -> "均衡稳定"
        goodMonthName.contains("VIP", ignoreCase = true) -> "高性能专属"
        goodMonthName.contains("定制") -> "游戏脚本优化"
        else -> null
    }
}
