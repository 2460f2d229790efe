/*
 * Asks the API for CVM-purchase coupons, one per page, for the popup's current goods, time option
 * and unit count.
 */
package cn.elnonia.app.create.cvm

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.CouponItem
import cn.elnonia.app.service.vo.PaymentPageCouponListReq

/**
 * A null goodTimeId is passed into the request unchanged.
 */
internal suspend fun ApiService.fetchCouponResponse(
    popup: ComboPurchaseDetailPopup,
    goodTimeId: Int?,
    unitCount: Int
) =
    paymentPageCouponListNew(
        PaymentPageCouponListReq(
            business = CouponItem.Business.BuyCVM.value,
            pageSize = 1,
            goodsId = popup.currCvmState.currGoodId,
            goodsTimeId = goodTimeId,
            unitCount = unitCount
        )
    )
