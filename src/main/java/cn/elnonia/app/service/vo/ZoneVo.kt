/*
 * Data for moving a cloud machine to another zone or data centre, and for changing its hardware
 * config with the resulting price. Zone and Node implement Comparable so their lists can be sorted
 * directly: zones by zoneId as text, nodes by inventory number in ascending order. Inventory maps
 * those numbers to a label and a color resource. The @Parcelize types can be put into a Bundle or
 * Intent to pass between screens.
 */
package cn.elnonia.app.service.vo

import android.os.Parcelable
import cn.elnonia.app.R
import kotlinx.parcelize.Parcelize

/**
 * 可迁移的地区与机房。
 */
data class ZoneListResp(
    val zoneList: List<Zone>? = null,
) {
    /** 地区按 zoneId 排序。 */
    data class Zone(
        val zoneId: String? = null,
        val zoneName: String? = null,
        val nodes: List<Node>? = null,
    ) : Comparable<Zone> {
        /**
         * compareValues puts a null zoneId before any other and compares strings character by
         * character, so "10" sorts before "9".
         */
        override fun compareTo(other: Zone): Int = compareValues(zoneId, other.zoneId)
    }

    /**
     * 一个机房；inventory 为库存等级（见 [Inventory]），库存多的排在前面。
     */
    @Parcelize
    data class Node(
        val dc: String? = null,
        val dcName: String? = null,
        val inventory: Int? = null,
        var zoneId: String? = null,
        var isSelected: Boolean = false,
    ) : Parcelable, Comparable<Node> {
        /**
         * Ascending by inventory, so level 1 comes before 3; a node with null inventory sorts
         * ahead of all of them.
         */
        override fun compareTo(other: Node): Int = compareValues(inventory, other.inventory)
    }
}

/**
 * 机房库存等级。
 */
enum class Inventory(val level: Int, val desc: String, val color: Int) {
    /**
     * level is the value found in Node.inventory. color is a resource id, not a color value, so it
     * has to be resolved through a Context before use.
     */
    SUFFICIENT(1, "库存充足", R.color.green_primary),
    TIGHT(2, "库存紧张", R.color.yellow_primary),
    LOW(3, "库存不足", R.color.red_primary),
}

/**
 * 云机当前所在机房。
 */
@Parcelize
data class CurrZoneResp(
    val equipmentId: Int? = null,
    val padName: String? = null,
    val configIconUrl: String? = null,
    val dc: String? = null,
    val dcName: String? = null,
) : Parcelable

data class AddZoneChangeTaskReq(
    val equipmentId: Int? = null,
    val dc: String? = null,
)

/**
 * 云机当前配置（升降配）。
 */
@Parcelize
data class GetUpOrDownEquipmentResp(
    val equipmentId: String? = null,
    val configId: Int? = null,
    val configName: String? = null,
    val configIconUrl: String? = null,
    val dayAveragePrice: String? = null,
    val serviceProviderType: Int? = null,
) : Parcelable

/**
 * 可升降的目标配置，按套餐分组。
 */
data class GetUpOrDownEquipmentListResp(
    val upOrDownGoodsConfigVos: List<Wrap>? = null,
) {
    /**
     * Both Wrap and its parent use the name upOrDownGoodsConfigVos: in the parent it is a list of
     * groups, here it is the configs inside one group.
     */
    data class Wrap(
        val goodMonthName: String? = null,
        val upOrDownGoodsConfigVos: List<UpOrDownGoodsConfigVo>? = null,
    ) {
        /**
         * Parcelable so a chosen config can be handed to another screen; isSelected is a var, so
         * the list marks the choice on the item itself.
         */
        @Parcelize
        data class UpOrDownGoodsConfigVo(
            val configId: Int? = null,
            val configName: String? = null,
            val configIconUrl: String? = null,
            val configBlurb: String? = null,
            val dayAveragePrice: String? = null,
            val serviceProviderType: Int? = null,
            var isSelected: Boolean = false,
        ) : Parcelable
    }
}

data class GetUpOrDownPriceInfoReq(
    val equipmentId: String? = null,
    val configId: Int? = null,
    val isSaveData: Boolean? = null,
)

/**
 * 升降配的价格计算：旧设备剩余金额、天数与日均价，新设备的日均价与可用天数，需补差价 unPaidPrice。
 */
data class GetUpOrDownPriceInfoResp(
    val errMsg: String? = null,
    val oldEquipmentMoney: String? = null,
    val oldEquipmentTime: Int? = null,
    val oldEquipmentDayAvgPrice: Double? = null,
    val oldEquipmentDataSize: Int? = null,
    val newEquipmentDayAvgPrice: Double? = null,
    val newEquipmentTime: Int? = null,
    val newEquipmentDataSize: Int? = null,
    val equipmentStoragePrice: Double? = null,
    val globalHoldDataSwitch: Boolean? = null,
    val unPaidPrice: Double? = null,
)
