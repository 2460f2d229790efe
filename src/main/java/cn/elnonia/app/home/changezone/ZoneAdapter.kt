/*
 * Shows data centers grouped under provinces in a BRVAH node adapter. ProvinceNode headers hold
 * CityNode rows as children, getItemType maps each node class to a view type, and the provider
 * registered for that type binds its own layout. A province header shows the current data center's
 * name when that data center is in its group. Each city row shows its name, selection state and an
 * inventory badge, and clicks are attached by the page through the callback passed in.
 */
package cn.elnonia.app.home.changezone

import android.content.res.ColorStateList
import androidx.annotation.LayoutRes
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemChooseZoneBinding
import cn.elnonia.app.databinding.ItemChooseZoneTitleBinding
import cn.elnonia.app.service.vo.CurrZoneResp
import cn.elnonia.app.service.vo.Inventory
import cn.elnonia.app.service.vo.ZoneListResp
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.visibleOrGone

/** 省份分组头；childNode 为其下的机房 */
class ProvinceNode(val zone: ZoneListResp.Zone, override val childNode: MutableList<BaseNode>?) : BaseNode() {
    companion object {
        /**
         * Must equal ProvinceProvider's itemViewType and the value getItemType returns for
         * ProvinceNode; CityNode follows the same rule with 1.
         */
        const val ITEM_TYPE = 0
    }
}

/** 一个可选的机房 */
class CityNode(val node: ZoneListResp.Node, override val childNode: MutableList<BaseNode>? = null) : BaseNode() {
    companion object {
        const val ITEM_TYPE = 1
    }
}

/**
 * 机房列表：省份头下列出机房。cityItemClicker 在每个机房行绑定时调用，由页面挂点击。
 */
class ZoneAdapter(
    currZoneResp: CurrZoneResp?,
    cityItemClicker: ((ItemChooseZoneBinding, CityNode) -> Unit)? = null
) : BaseNodeAdapter(null) {
    init {
        addNodeProvider(ProvinceProvider(currZoneResp))
        addNodeProvider(CityProvider(cityItemClicker))
    }

    /**
     * Any other node type, or a position past the end of the list, maps to -1, which has no
     * registered provider.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return when (data.getOrNull(position)) {
            is ProvinceNode -> ProvinceNode.ITEM_TYPE
            is CityNode -> CityNode.ITEM_TYPE
            else -> -1
        }
    }
}

/** 省份头；设备当前所在机房属于该省时，提示位显示当前机房名 */
class ProvinceProvider(
    private val currZoneResp: CurrZoneResp?,
    override val itemViewType: Int = ProvinceNode.ITEM_TYPE,
    @LayoutRes override val layoutId: Int = R.layout.item_choose_zone_title
) : BaseNodeProvider() {

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        if (item is ProvinceNode) {
            val binding = ItemChooseZoneTitleBinding.bind(helper.itemView)
            binding.tvProvince.text = item.zone.zoneName
            // True only when the current dc is known and one of this province's nodes has the same
            // dc, so a province with a null node list is never marked.
            val isCurrent = currZoneResp?.dc != null && item.zone.nodes?.any { it.dc == currZoneResp.dc } == true
            binding.tvTip.text = if (isCurrent) currZoneResp?.dcName else null
            binding.tvTip.visibleOrGone(isCurrent)
        }
    }
}

/** 机房行：名称、库存等级与选中态 */
class CityProvider(
    private val itemListener: ((ItemChooseZoneBinding, CityNode) -> Unit)?,
    override val itemViewType: Int = CityNode.ITEM_TYPE,
    @LayoutRes override val layoutId: Int = R.layout.item_choose_zone
) : BaseNodeProvider() {

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        if (item is CityNode) {
            val binding = ItemChooseZoneBinding.bind(helper.itemView)
            // The callback runs on every bind, before the row's own state is set, so the lines
            // below can overwrite views it changes.
            itemListener?.invoke(binding, item)
            binding.root.isSelected = item.node.isSelected
            binding.tvZone.text = item.node.dcName
            // The node's inventory value is matched against each Inventory level; with no match
            // tvStock's text becomes null and both stock views are hidden.
            val inventory = Inventory.values().find { it.level == item.node.inventory }
            binding.tvStock.text = inventory?.desc
            inventory?.let { binding.ivStock.imageTintList = ColorStateList.valueOf(ColorUtils.getColor(it.color)) }
            binding.tvStock.visibleOrGone(inventory != null)
            binding.ivStock.visibleOrGone(inventory != null)
        }
    }
}
