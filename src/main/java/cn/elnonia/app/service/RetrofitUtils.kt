package cn.elnonia.app.service

import cn.elnonia.app.create.request.CreatePreorderRequest
import cn.elnonia.app.pay.OrderData
import cn.elnonia.app.pay.PrepayInfoData
import cn.elnonia.app.pay.PrepayResponse
import cn.elnonia.app.pay.PrepayResponseWrapper
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.BaseResponseV2

/**
 * Entry to the order and pay calls of [cn.elnonia.app.pay.PayManager].
 */
object RetrofitUtils {
    val vmosServiceApi: VmosServiceApi = VmosServiceApi()
}

/**
 * The order/pay API: each call goes to its order endpoint through [ServiceManager.retrofit], so
 * it shares the base URL, the common headers and the logout check.
 */
class VmosServiceApi {
    private val api: ApiService get() = ServiceManager.retrofit

    /** 创建订单并预支付 */
    suspend fun prepayV2Api(prepayInfoData: PrepayInfoData): PrepayResponseWrapper = api.createCloudOrderNew(prepayInfoData)

    /** 支付未完成时取消订单，释放库存 */
    suspend fun unStockApi(orderId: String): BaseResponse = api.cancelCloudOrder(OrderData(orderId))

    /** 已支付的订单创建云机 */
    suspend fun createCloudPodApi(orderId: String): BaseResponse = api.createCloudMonthPhone(OrderData(orderId))

    /** 库存不足时的预订单 */
    suspend fun createPreorderApi(request: CreatePreorderRequest): BaseResponseV2<PrepayResponse> = api.createPreorders(request)

    /** 按时计费转包月的订单 */
    suspend fun createTimeToMonthOrderApi(prepayInfoData: PrepayInfoData): PrepayResponseWrapper = api.createTimeToMonthOrder(prepayInfoData)
}
