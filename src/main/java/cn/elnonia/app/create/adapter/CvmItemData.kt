/*
 * Rows of the create and renew list. Each sealed subtype reports a fixed itemType, which lets the
 * multi-type adapter pick its layout. Renew's isSelected is part of its data-class equality, so
 * toggling it changes equals and hashCode.
 */
package cn.elnonia.app.create.adapter

import cn.elnonia.app.home.RenewMode
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.CloudGood
import cn.elnonia.app.service.vo.SeckillResponse
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * 创建/续费列表的条目；itemType 与 [CvmAdapter] 注册的布局一一对应。
 */
sealed class CvmItemData : MultiItemEntity {

    /** 秒杀活动 */
    data class SecKillItem(val response: BaseResponseV2<SeckillResponse>) : CvmItemData() {
        override val itemType: Int get() = TYPE_SEC_KILL
    }

    /** 可购买的云机商品 */
    data class MarCloudPhone(val cloudGood: CloudGood) : CvmItemData() {
        override val itemType: Int get() = TYPE_CLOUD_PHONE
    }

    /**
     * 可续费的云机。deviceTimeRemaining is the expiry time in epoch milliseconds. Serializable, so
     * selected devices travel between screens as Intent extras.
     */
    data class Renew(
        val equipmentId: Int,
        val deviceId: String?,
        val deviceName: String?,
        val deviceTimeRemaining: Long,
        val mode: RenewMode,
        var isSelected: Boolean = false,
    ) : CvmItemData(), Serializable {
        override val itemType: Int get() = TYPE_RENEW
    }

    /**
     * These three values must stay distinct and equal to the types the adapter registers.
     */
    companion object {
        const val TYPE_SEC_KILL = 134
        const val TYPE_CLOUD_PHONE = 131
        const val TYPE_RENEW = 132
    }
}
