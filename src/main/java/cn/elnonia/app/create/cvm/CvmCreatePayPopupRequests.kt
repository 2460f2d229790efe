/*
 * Suspend extensions on ApiService that build the purchase popup's requests: per-purchase limits
 * from system config, price and coupon queries, order status after payment, and the group that
 * holds a new machine. The price and coupon requests read the popup's current good, package and
 * count when called, so they follow whatever is selected at that moment. Config keys are the
 * simple class names of the SystemConfigEnum entries.
 */
package cn.elnonia.app.create.cvm

import cn.elnonia.app.constant.SystemConfigEnum
import cn.elnonia.app.create.adapter.GoodTimeWrap
import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.CouponItem
import cn.elnonia.app.service.vo.GetGoodPriceReq
import cn.elnonia.app.service.vo.PaymentPageCouponListReq

/** 包月单次最多购买台数 */
internal suspend fun ApiService.monthlyConfigResp() =
    getSystemConfig(SystemConfigEnum.buy_cloud_goods_times::class.java.simpleName)

/** 按时单次最多购买台数 */
internal suspend fun ApiService.hourlyConfigResp() =
    getSystemConfig(SystemConfigEnum.buy_cloud_goods_hourly_times::class.java.simpleName)

/** 首购限购台数 */
internal suspend fun ApiService.firstPurchaseConfigResp() =
    getSystemConfig(SystemConfigEnum.first_purchase_limits::class.java.simpleName)

/**
 * 按当前数量与选中的优惠券询价。
 */
internal suspend fun ApiService.fetchGoodPriceResp(newWrap: GoodTimeWrap, popup: CvmCreatePayPopup) =
    getGoodPrice(
        GetGoodPriceReq(
            goodId = popup.currCvmState.currGoodId,
            goodTimeId = newWrap.goodTime.id,
            goodNum = popup.mCount,
        )
    )

/**
 * 支付页可用优惠券（第一页 10 张），按弹窗当前的商品、套餐与数量筛选。
 */
internal suspend fun ApiService.fetchCouponResp(business: CouponItem.Business, popup: CvmCreatePayPopup) =
    paymentPageCouponListNew(
        PaymentPageCouponListReq(
            business = business.value,
            pageSize = 10,
            goodsId = popup.currCvmState.currGoodId,
            goodsTimeId = popup.currCvmState.currGoodTimeWrap?.goodTime?.id,
            unitCount = popup.mCount
        )
    )

/**
 * 支付回调后查询订单（支付流水号、是否还能重试与失败次数）。
 */
internal suspend fun ApiService.verifyStatusResp(orderId: String?) = getOrderInfo(orderId.orEmpty())

/**
 * 新云机所在分组。The order id doubles as the new machine's pad code, so the group whose pads
 * hold it is the one the machine landed in; data stays null until the machine is listed.
 */
internal suspend fun ApiService.queryCVMListResp(cvmUid: String): BaseResponseV2<CvmGroupInfo> {
    val resp = userCVMGroupList("-1")
    // The first group whose pads include the given code is taken; no match, or no data from the
    // call, gives a null group.
    val group = resp.data?.firstOrNull { group -> group.userPads.any { it.padCode == cvmUid } }
    // The original code and msg are copied onto the new response, so callers judge success as for
    // the group-list call itself.
    return BaseResponseV2(group?.let { CvmGroupInfo(it.groupId.toLong(), it.groupName) }).apply {
        code = resp.code
        msg = resp.msg
    }
}

/** 云机所在的分组 */
data class CvmGroupInfo(val groupId: Long?, val groupName: String?)
