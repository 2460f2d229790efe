/*
 * Holds one coupon and decides whether it applies to a purchase and how much it takes off.
 * canUsable first requires usable to be true and isEffective to pass. It then matches the
 * comma-separated scopeApplications against rules grouped by type or, when that string is blank,
 * the single scopeApplication code against applicableObjects. isConditioned runs tryCalCondition
 * on the raw total and stores the result in the mutable requirement field, and calDiscountPrice
 * and getDiscountShow give the amount off. couponType, compared with Filter values, picks
 * fixed-amount, threshold or percentage arithmetic in every calculation.
 */
package cn.elnonia.app.service.vo

import android.util.Log
import cn.elnonia.app.R
import com.blankj.utilcode.util.StringUtils
import com.galtator.utils.ex.toCloudVMOSBigDecimal
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * requirement, remark, rules and scopeApplications have no defaults, so every construction must
 * pass them, even as null; enable, selected and requirement are mutable and set after
 * construction.
 */
data class CouponItem(
    val id: Int? = null,
    val couponId: Int? = null,
    val couponName: String? = null,
    val couponEffectiveStart: String? = null,
    val couponEffectiveEnd: String? = null,
    val couponStatus: Int? = null,
    val businessType: Int? = null,
    val couponType: Int? = null,
    val conditionsUse: Int? = null,
    val parValue: Int? = null,
    val conditionsUseShow: String? = null,
    val scopeApplication: Int? = null,
    val effectiveScope: String? = null,
    val applicableObjects: Int? = null,
    val applicableExplain: String? = null,
    val subscript: String? = null,
    val usable: Boolean? = false,
    val stackable: Boolean = false,

    //过滤时赋值
    val maxStackCount: Int = 1,
    var enable: Boolean = false,//false 置灰 否则正常
    var selected: Boolean = false,
    //计算赋值
    var requirement: BigDecimal?,

    val remark: Any?,
    val rules: List<Rule?>?,

    val scopeApplications: String?
) {

    /**
     * Recomputed on each read from couponType and parValue; types other than FullOff, NoLimit and
     * Percent show an empty string.
     */
    val parValueShow: String
        get() {
            return when (couponType) {
                Filter.NoLimit.value, Filter.FullOff.value -> {
                    // The pattern "#" formats with no fraction digits, and a null parValue shows
                    // "-" inside the format_rmb string.
                    val numberFormat = DecimalFormat("#")
                    val roundedString =
                        parValue?.toBigDecimal()?.toCloudVMOSBigDecimal()?.let { numberFormat.format(it) }
                    StringUtils.getString(R.string.format_rmb, roundedString ?: "-")
                }

                Filter.Percent.value -> {
                    // parValue is divided by 10 and whole results drop the decimal: 85 gives 8.5
                    // and "8.5折", 80 gives 8.0, then 8 and "8折"; a null parValue shows "0折".
                    val count = ((parValue ?: 0) / 10.0f).let {
                        if (it % 1 == 0f) {
                            it.toInt()
                        } else {
                            it
                        }
                    }
                    "${count}折"
                }

                else -> {
                    ""
                }
            }
        }

    /**
     * A blank effectiveScope accepts any goods, including null. Otherwise the scope codes are read
     * from the comma list, and a null goodsInfo passes only through the "1" or the "2,3,4"
     * shortcut.
     */
    fun isEffective(goodsInfo: GoodTime?): Boolean {
        val effectiveScopeStr = effectiveScope
        if (effectiveScopeStr.isNullOrEmpty())
            return true

        // Whitespace around codes is removed, so " 2 , 3" becomes ["2", "3"].
        val effectiveScope =
            effectiveScopeStr.trim().split(",").map { it.trim() }
        Log.e("isEffective", "isEffective: " + effectiveScope)
        Log.e("isEffective", "isEffective: " + goodsInfo)

        // 1. 所有商品均可使用
        if (effectiveScope.contains("1")) {
            return true
        }

        // 2. 2,3,4同时存在时也是全场可用
        if (effectiveScope.contains("2") &&
            effectiveScope.contains("3") &&
            effectiveScope.contains("4")
        ) {
            return true
        }
        // 3. 根据具体情况判断
        for (scope in effectiveScope) {
            // Codes are ORed: "2" needs firstCount above 0 and no activityId (null or 0), "3"
            // needs a nonzero activityId, "4" needs firstCount exactly 0 and a nonzero
            // firstPurchase. For example, firstCount 1 with activityId 0 passes on "2".
            val canUse = when (scope) {
                "2" -> {
                    (goodsInfo?.firstCount ?: 0) > 0 && (goodsInfo?.activityId == null || goodsInfo?.activityId == 0)
                }
                "3" -> {
                    goodsInfo?.activityId != null && goodsInfo?.activityId != 0
                }
                "4" -> {
                    Log.e(
                        "isEffective",
                        "isEffective:" + (goodsInfo?.firstCount == 0) + "  " + (goodsInfo?.firstPurchase != null) + "   " + (goodsInfo?.firstPurchase != 0)
                    )
                    goodsInfo?.firstCount == 0 && goodsInfo?.firstPurchase != null && goodsInfo.firstPurchase != 0
                }
                else -> false // 不可识别的类型，返回 false
            }
            if (canUse) return true
        }
        return false
    }

    /**
     * For FullOff this returns how far the total exceeds the threshold, e.g. total 120 against
     * conditionsUse 100 gives 20 and total 80 gives -20; a null total or threshold gives null.
     * Other types delegate to calDiscountPrice.
     */
    fun tryCalCondition(rawTotalYuan: BigDecimal?): BigDecimal? {
        //满减相对特殊
        if (couponType == Filter.FullOff.value) {
            return if (rawTotalYuan == null ||
                conditionsUse == null
            ) {
                null
            } else {
                rawTotalYuan.subtract(conditionsUse!!.toBigDecimal().toCloudVMOSBigDecimal())
            }
        }
        return calDiscountPrice(rawTotalYuan)
    }

    /**
     * Returns the amount taken off, or null when the total is null or the type is not one of the
     * three priced types.
     */
    fun calDiscountPrice(rawTotalYuan: BigDecimal?): BigDecimal? {
        val nominalValue = parValue?.toBigDecimal()?.toCloudVMOSBigDecimal()
        return when (couponType) {
            Filter.NoLimit.value -> {
                when {
                    rawTotalYuan == null -> null
                    // NoLimit caps the discount at the total: parValue 30 on a 20 total gives 20.
                    // A non-null total with a null parValue throws here.
                    rawTotalYuan < nominalValue!! -> rawTotalYuan
                    else -> nominalValue
                }
            }

            Filter.FullOff.value -> {
                when {
                    rawTotalYuan == null -> null
                    // Below the threshold FullOff gives nothing; at or above it gives the full
                    // parValue. A null conditionsUse with a non-null total throws.
                    rawTotalYuan < conditionsUse?.toBigDecimal()?.toCloudVMOSBigDecimal()!! -> null
                    else -> nominalValue
                }
            }

            Filter.Percent.value -> {
                // parValue must lie in 0..100 inclusive; a total of 50 with parValue 80 multiplies
                // to 50 × 20 before toCloudVMOSBigDecimal is applied.
                if (parValue != null && (0..100).contains(parValue) && rawTotalYuan != null) {
                    val discount = rawTotalYuan * (100 - parValue!!).toBigDecimal()
                    discount.toCloudVMOSBigDecimal()
                } else {
                    null // 如果百分比不合法，返回 null
                }
            }

            else -> null
        }
    }

    /**
     * Checks in order: usable must be exactly true, isEffective must pass, then either the new
     * multi-scope rules or the legacy single scope decide.
     */
    fun canUsable(goodId: Int?, configId: Int?, goodTime: GoodTime?): Boolean {
        if (usable != true)
            return false
        if (!isEffective(goodTime)) {
            return false
        }
        Log.e("CouponItem", "canUsable: item =  $this   $goodTime")
        // 1. 构建规则映射表（按 type 分组）
        //新版是否有范围（多选：商品、云机规格、续费时长、开机时长、下单折扣）
        val scopeApplications = scopeApplications?.trim()
        // When scopeApplications is present, the legacy scopeApplication and applicableObjects are
        // ignored.
        if (!scopeApplications.isNullOrEmpty()) {
            val scopeApplicationList = scopeApplications.split(",").map { it.trim() }
            Log.e("CouponItem", "canUsable: $scopeApplicationList")
            if (scopeApplicationList.contains(ScopeApplicationEnum.FULL_BUSINESS.descr)) {
                return true
            }
            // Rules are grouped by their type, with a null type filed under 0; a null rule still
            // creates an empty group under key 0.
            val rulesByType = mutableMapOf<Int, MutableList<Rule>>()
            rules?.forEach { rule ->
                val type = rule?.type ?: 0
                if (rulesByType[type] == null) {
                    rulesByType[type] = mutableListOf()
                }
                rule?.let { rulesByType[type]?.add(it) }
            }
            // 2. 如果 rulesByType 为空，直接返回 true
            if (rulesByType.isEmpty()) {
                // Reached only when rules is null or empty, in which case any listed scope is
                // accepted.
                return true
            }
            Log.e("CouponItem", "rulesByType: $rulesByType goodId=  $goodId   configId = $configId")
            // 1. 检查商品
            if (scopeApplicationList.contains(ScopeApplicationEnum.PRODUCT_MODEL.descr)) {
                // Each listed scope must be satisfied (AND across scopes), while any single rule
                // in that scope's group can satisfy it (OR within the group). A missing group
                // makes any return null, which fails the != true test. The descr values must parse
                // as Int to serve as group keys.
                if (rulesByType[ScopeApplicationEnum.PRODUCT_MODEL.descr.toInt()]?.any { it?.objectData == goodId } != true) return false
            }

            if (scopeApplicationList.contains(ScopeApplicationEnum.CLOUD_VERSION.descr)) {
                if (rulesByType[ScopeApplicationEnum.CLOUD_VERSION.descr.toInt()]?.any { it?.objectData == configId } != true) return false
            }

            if (scopeApplicationList.contains(ScopeApplicationEnum.BILLABLE_TIME_PRODUCTS.descr)) {
                if (rulesByType[ScopeApplicationEnum.BILLABLE_TIME_PRODUCTS.descr.toInt()]?.any { it?.objectData == goodTime?.id } != true) return false
            }

            if (scopeApplicationList.contains(ScopeApplicationEnum.PRODUCT_DURATION.descr)) {
                if (rulesByType[ScopeApplicationEnum.PRODUCT_DURATION.descr.toInt()]?.any { it?.objectData == goodTime?.goodTime } != true) return false
            }
            // 5. 检查折扣（下单折扣）
            if (scopeApplicationList.contains(ScopeApplicationEnum.DISCOUNT_RATIO.descr)) {
                // oldPrice falls back to oldGoodPrice; a missing or nonpositive price on either
                // side rejects the coupon.
                val newPrice = goodTime?.goodPrice?.toDouble() ?: 0.0
                val oldPrice =
                    goodTime?.oldPrice?.toDouble() ?: goodTime?.oldGoodPrice?.toDouble() ?: 0.0

                if (newPrice <= 0 || oldPrice <= 0) {
                    return false
                }

                // A rule value is a percentage of the old price: goodPrice 80 over oldPrice 100
                // gives 0.8, which meets a rule of 75 (0.75) but not one of 90.
                if (rulesByType[ScopeApplicationEnum.DISCOUNT_RATIO.descr.toInt()]?.any {
                    val discountPercentage = newPrice / oldPrice
                    val ruleDiscount = (it?.objectData?.toDouble() ?: 0.0) / 100
                    discountPercentage >= ruleDiscount
                } != true) return false
            }
            return true
        }

        // Legacy path: applicableObjects is compared with the id, config id, GoodTime id or
        // duration that the scope code selects; unknown codes reject.
        return when (scopeApplication) {
            Scope.AllType.value -> true
            Scope.GoodIdType.value -> {
                applicableObjects == goodId
            }

            Scope.ConfigIdType.value -> {
                applicableObjects == configId
            }

            Scope.MonthlyType.value -> {
                applicableObjects == goodTime?.id
            }

            Scope.DurationType.value -> {
                applicableObjects == goodTime?.goodTime
            }

            Scope.PercentType.value -> {
                // Accepts when goodPrice / oldGoodPrice × 100 reaches applicableObjects, e.g. 80 /
                // 100 × 100 = 80 meets 70. A missing goodPrice counts as 0, and both oldGoodPrice
                // and applicableObjects must be above 0.
                if (goodTime?.oldGoodPrice != null) {
                    if (goodTime.oldGoodPrice!! > 0) {
                        if (applicableObjects != null && applicableObjects > 0) {
                            val count =
                                (goodTime.goodPrice?.toFloat() ?: 0f) / goodTime.oldGoodPrice!!.toFloat()
                            (count * 100) >= applicableObjects!!
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                } else {
                    false
                }
            }

            else -> {
                false
            }
        }
    }

    /**
     * Looks up a String-keyed group and returns whether any rule's objectData satisfies matcher;
     * an absent or empty group counts as no match.
     */
    private fun matchRule(
        rulesByType: Map<String, List<Rule?>>,
        type: String,
        matcher: (Int?) -> Boolean
    ): Boolean {
        val rulesOfType = rulesByType[type] ?: return false
        if (rulesOfType.isEmpty()) {
            return false // 如果规则为空，返回 false（不匹配）
        }
        return rulesOfType.any { matcher(it?.objectData) }
    }

    /**
     * Overwrites requirement on every call, so the field reflects only the latest total passed. A
     * FullOff total below its threshold gives a negative value and false; a null result also gives
     * false.
     */
    fun isConditioned(rawTotalYuan: BigDecimal?): Boolean {
        requirement = tryCalCondition(rawTotalYuan)
        if (requirement == null || requirement!! < BigDecimal(0)) {
            return false
        }
        return true
    }

    /**
     * Uses calDiscountPrice only, so a FullOff total below its threshold shows nothing.
     */
    fun getDiscountShow(rawTotalYuan: BigDecimal?): String? {
        val priceValue = calDiscountPrice(rawTotalYuan) ?: return null
        return "-￥$priceValue"
    }


    enum class Status(val value: Int) {
        Valid(1),
        Used(2),
        Expired(3),
        InValid(4)
    }

    enum class Business(val value: Int) {
        BuyCVM(1),
        UpCVM(2),
        BuyBean(3),
        BuySpace(4),
        ActiveCode(5)
    }

    /**
     * Negative values are list filters; the positive ones FullOff, NoLimit and Percent are what
     * couponType is compared against in the price logic.
     */
    enum class Filter(val value: Int) {
        Newest(-1),
        NearExpire(-2),
        Used(-3),
        Expired(-4),
        FullOff(1),
        NoLimit(2),
        Percent(3),
        FirstBuy(4)
    }

    /**
     * Codes for the legacy scopeApplication field, each choosing which purchase value
     * applicableObjects must equal or, for PercentType, exceed as a ratio.
     */
    enum class Scope(val value: Int) {
        AllType(1),
        GoodIdType(2),
        ConfigIdType(3),
        MonthlyType(4),
        DurationType(5),
        PercentType(6)
    }
}
