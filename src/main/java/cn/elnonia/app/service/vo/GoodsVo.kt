/*
 * Monthly-plan goods, their configs and purchase durations, plus the price request and the
 * response wrappers around them; the goods, config and duration classes are Serializable. GoodTime
 * turns its cent prices into BigDecimal amounts through one private helper, which picks the coupon
 * price only when that is asked for and positive. Top-level helpers handle null receivers:
 * isSellOut and isPauseBuy each come in several forms that return false for null, and JvmName
 * annotations keep their compiled names apart.
 */
package cn.elnonia.app.service.vo

import com.galtator.utils.ex.toCloudVMOSBigDecimal
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 包月商品（云机套餐）。价格单位为分。前 23 个参数也按位置传入（见 MyBeansActivity），
 * 其中只有 configId、goodId、goodTimeId、gameIcons、chargeType 取实际值。
 */
data class CloudGood(
    val id: Int? = null,
    val goodBlurb: String? = null,
    val configId: Int? = null,
    val guidePrice: String? = null,
    val recommendContent: String? = null,
    val androidVersionAvatar: String? = null,
    val sort: Int? = null,
    val supplierType: String? = null,
    val iconUrl: String? = null,
    val goodId: Int = 0,
    val tagId: String? = null,
    val minPrice: Int? = null,
    val goodTimeId: Int? = null,
    val goodTimeList: List<GoodTime>? = null,
    val configs: List<Config>? = null,
    val couponNames: List<String>? = null,
    val gameIcons: List<GameIcon>? = null,
    val customMade: Boolean? = null,
    val sellOut: Boolean? = null,
    val goodType: Int? = null,
    val chargeType: Int? = null,
    val serviceProviderType: Int? = null,
    val goodMonthName: String? = null,
    val goodName: String = "",
    val goodLevel: Int = 0,
    val month: Boolean = false,
    val timing: Boolean = false,
) : Serializable

/**
 * 云机配置（规格）。sellOutFlag 为售罄，售罄的配置只能预订。
 */
data class Config(
    val id: Int? = null,
    val goodId: Int? = null,
    val configId: Int? = null,
    val configName: String? = null,
    val configLogo: String = "",
    val cashierSubscript: String? = null,
    val versionConfigName: String = "",
    val showMultiAndroidVersion: Boolean = false,
    val multiAndroidVersionConfigs: List<Config>? = null,
    val defaultSelection: Boolean? = null,
    val sellOutFlag: Boolean? = null,
    val preOrderEquipmentNumber: Int? = null,
    val configIcon: String? = null,
    val configBlurb: String? = null,
    val icons: List<Icon>? = null,
    val tagList: List<Tag>? = null,
    val goodTimeList: List<GoodTime>? = null,
) : Serializable {
    data class Icon(val url: String? = null, val name: String? = null) : Serializable

    data class Tag(val tagId: String? = null, val tagName: String? = null) : Serializable
}

/** 配置是否售罄。 */
val Config?.isSellOut: Boolean
    /**
     * All three isSellOut forms return false when either the config or its sellOutFlag is null. A
     * getter for a property whose name starts with is takes the property's own name, so this
     * getter and the two functions below would all compile to isSellOut(Config). The JvmNames give
     * two of them distinct names.
     */
    @JvmName("configSellOut") get() = this?.sellOutFlag == true

@JvmName("isSellOutOf")
fun Config?.isSellOut(): Boolean = this?.sellOutFlag == true

/**
 * This plain form takes the config as an argument, for callers that don't use extension syntax.
 */
fun isSellOut(config: Config?): Boolean = config?.sellOutFlag == true

/**
 * 商品的一个购买时长。goodTime 为时长（秒），价格单位为分：goodPrice 现价，currentPrice 原价，
 * oldGoodPrice 划线价，afterCouponPrice 用券后价格。
 */
data class GoodTime(
    val id: Int? = null,
    val goodTimeId: Int? = null,
    val goodName: String? = null,
    val showContent: String? = null,
    val goodTime: Int? = null,
    var goodPrice: Int? = null,
    val currentPrice: Int? = null,
    val oldPrice: Int? = null,
    var oldGoodPrice: Int? = null,
    var afterCouponPrice: Int? = null,
    val chargeType: Int? = null,
    val equipmentNumber: Int? = null,
    val recommendContent: String? = null,
    val whetherFirstPurchase: Boolean? = null,
    val firstPurchase: Int? = null,
    val firstCount: Int? = null,
    val activityId: Int? = null,
    val pauseBuy: Boolean? = null,
    val timeExtendList: List<TimeExtend>? = null,
) : Serializable {
    /** 包月（按时长购买），其余为按量计费。 */
    val isMonthly: Boolean
        get() = chargeType != 2

    /**
     * A null pauseBuy counts as not paused, in the same way that a null chargeType counts as
     * monthly in isMonthly.
     */
    val isPauseBuy: Boolean
        get() = pauseBuy == true

    /** 价格（元）；useCoupon 时取用券后价格。 */
    fun getFormatPrice(useCoupon: Boolean = false): BigDecimal? = priceYuan(useCoupon)

    /** 平均每天的价格（元），时长不足一天按一天算。 */
    fun getSvgPrice(useCoupon: Boolean = false): BigDecimal? {
        // Returns null when the chosen cent price is null.
        val price = priceYuan(useCoupon) ?: return null
        // Integer division by 86400 seconds truncates: 2592000 gives 30 days and 100000 gives 1.
        // 3600 gives 0, which is raised to 1, so the division below never divides by zero.
        val days = ((goodTime ?: 0) / 86400).coerceAtLeast(1)
        // Rounds to two decimal places, half up: a price of 100 over 30 days gives 3.33.
        return price.divide(BigDecimal(days), 2, RoundingMode.HALF_UP)
    }

    /** count 台（份）的总价（元）。 */
    fun getTotalPrice(count: BigDecimal): BigDecimal? = priceYuan(false)?.multiply(count)

    /**
     * Shared by the three public price methods so that they agree on which cent value to convert;
     * getTotalPrice always passes false, so totals ignore the coupon price.
     */
    private fun priceYuan(useCoupon: Boolean): BigDecimal? {
        // The coupon price is used only when it is requested and above 0. With afterCouponPrice 0
        // and goodPrice 1990, useCoupon still yields 1990.
        val fen = if (useCoupon && (afterCouponPrice ?: 0) > 0) afterCouponPrice else goodPrice
        return fen?.toBigDecimal()?.toCloudVMOSBigDecimal()
    }
}

/** 该时长是否暂停购买。 */
val GoodTime?.isPauseBuy: Boolean
    /**
     * For a non-null GoodTime, the member isPauseBuy above is chosen over this extension, which
     * serves GoodTime? receivers and returns false for null. The JvmName keeps its getter from
     * clashing with isPauseBuy(GoodTime) below.
     */
    @JvmName("goodTimePauseBuy") get() = this?.pauseBuy == true

fun isPauseBuy(goodTime: GoodTime?): Boolean = goodTime?.pauseBuy == true

/**
 * 定制版商品列表：推荐、已购和本地扫描到的游戏配置。
 */
data class CloudGoodListResp(
    val recommend: List<Config>? = null,
    val buy: List<Config>? = null,
    val configs: List<Config>? = null,
)

/**
 * 商品标签弹窗：tagStyle 为弹窗样式，tagSells 为卖点列表。
 */
data class GoodLabelResponse(
    val tagStyle: Int? = null,
    val tagName: String? = null,
    val tagDesc: String? = null,
    val tagStyleUrl: String? = null,
    val tagSells: List<TagSell>? = null,
) {
    data class TagSell(
        val sellUrl: String? = null,
        val sellTitle: String? = null,
    )
}

/**
 * These wrappers add the BaseResponse fields around goods: this one holds a single CloudGood, and
 * the next two each hold a list in identical shapes.
 */
data class GoodMonthDetailsNewResponse(
    val data: CloudGood? = null,
) : BaseResponse()

data class ProduceListDataV3Wrapper(
    val data: List<CloudGood>? = null,
) : BaseResponse()

data class ProductListEntity(
    val data: List<CloudGood>? = null,
) : BaseResponse()

/**
 * equipmentIds are Strings here, while the other equipment id lists use Int; goodNum is the
 * quantity being priced.
 */
data class GetGoodPriceReq(
    val goodId: Int? = null,
    val goodTimeId: Int? = null,
    val goodNum: Int? = null,
    val equipmentIds: List<String>? = null,
)

/**
 * 按数量询价得到的单价（分）。
 */
data class GetGoodPriceResp(
    val goodPrice: Int? = null,
)
