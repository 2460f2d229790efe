/*
 * Request builders and post-payment steps for inline purchase. The builders return suspend lambdas
 * with ApiService as receiver instead of calling the service, so the caller chooses when to run
 * them. The coupon and price lambdas read the helper's good, package and count when run, not when
 * built. onCreateCloudPodYes and retryPayStatue run after a pay status arrives: the first checks
 * which group the new machine landed in, and the second looks up the failed order.
 */
package cn.elnonia.app.create.cvm.fragment

import cn.elnonia.app.R
import cn.elnonia.app.constant.SystemConfigEnum
import cn.elnonia.app.create.adapter.GoodTimeWrap
import cn.elnonia.app.create.cvm.CommonPopup
import cn.elnonia.app.create.cvm.queryCVMListResp
import cn.elnonia.app.create.cvm.verifyStatusResp
import cn.elnonia.app.pay.PayStatue
import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.CouponItem
import cn.elnonia.app.service.vo.GetGoodPriceReq
import cn.elnonia.app.service.vo.GetGoodPriceResp
import cn.elnonia.app.service.vo.GetSystemConfigResp
import cn.elnonia.app.service.vo.PaymentPageCouponListReq
import cn.elnonia.app.service.vo.PaymentPageCouponListResp
import com.britenia.ability.utils.ResUtil

/** 包月单次最多购买台数 */
internal fun monthlyConfigResp(): suspend ApiService.() -> BaseResponseV2<GetSystemConfigResp> = {
    getSystemConfig(SystemConfigEnum.buy_cloud_goods_times::class.java.simpleName)
}

/** 按时单次最多购买台数 */
internal fun hourlyConfigResp(): suspend ApiService.() -> BaseResponseV2<GetSystemConfigResp> = {
    getSystemConfig(SystemConfigEnum.buy_cloud_goods_hourly_times::class.java.simpleName)
}

/** 内联购买当前商品、套餐与数量可用的优惠券 */
internal fun couponResponse(
    business: CouponItem.Business,
    helper: InlinePurchaseHelper
): suspend ApiService.() -> BaseResponseV2<PaymentPageCouponListResp> = {
    paymentPageCouponListNew(
        PaymentPageCouponListReq(
            business = business.value,
            pageSize = 10,
            goodsId = helper.currCvmState.currGoodId,
            goodsTimeId = helper.currCvmState.currGoodTimeWrap?.goodTime?.id,
            unitCount = helper.mCount
        )
    )
}

/** 按内联购买当前的商品与数量询价 */
internal fun goodPriceResponse(
    goodTimeWrap: GoodTimeWrap,
    helper: InlinePurchaseHelper
): suspend ApiService.() -> BaseResponseV2<GetGoodPriceResp> = {
    getGoodPrice(
        GetGoodPriceReq(
            goodId = helper.currCvmState.currGoodId,
            goodTimeId = goodTimeWrap.goodTime.id,
            goodNum = helper.mCount,
        )
    )
}

/**
 * 云机已创建：新云机不在所选分组时提示（前往首页），否则直接回首页。
 */
internal suspend fun onCreateCloudPodYes(helper: InlinePurchaseHelper, statue: PayStatue.CREATE_CLOUD_POD_YES) {
    // Null when the new machine is not in any group yet or the call failed.
    val group = httpCall2 { queryCVMListResp(statue.orderId) }.data
    val rememberGroupId = helper.currCvmState.rememberGroupId
    // The group popup shows only when both ids are known and differ; otherwise, including a
    // machine not yet listed, the helper goes straight home. Example: remembered 5 and found 7
    // shows the popup; remembered null goes home. Cancel in the popup leaves the user on the page.
    if (rememberGroupId != null && group?.groupId != null && rememberGroupId != group.groupId) {
        CommonPopup.showMoveGroup(
            activity = helper.activity,
            sourceGroupName = helper.currCvmState.rememberGroupName ?: ResUtil.getString(R.string.default_group_name),
            targetGroupName = group.groupName ?: ResUtil.getString(R.string.default_group_name),
            isHourlyPayment = false,
            onGoNow = { helper.goHome() },
            onCancel = {}
        )
    } else {
        helper.goHome()
    }
}

/**
 * 支付失败或取消：订单已有支付流水时提示充值云豆后重试。
 */
internal suspend fun retryPayStatue(helper: InlinePurchaseHelper) {
    val payResp = httpCall2 { verifyStatusResp(helper.payManager.orderId) }.data
    // No popup when the order has no trade number.
    if (payResp?.outTradeNo != null) {
        // The failure count is the order's times only while a retry is allowed: allowRetry with
        // times 2 gives 2, and no retry or no times gives 1.
        CommonPopup.showPayFailToRecharge(
            activity = helper.activity,
            failCount = payResp.takeIf { it.allowRetry }?.times ?: 1,
            num = helper.mCount,
            currentCvmState = helper.currCvmState
        )
    }
}
