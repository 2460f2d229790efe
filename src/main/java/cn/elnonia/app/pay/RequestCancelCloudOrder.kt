/*
 * Asks the shared retrofit service to cancel a cloud order, wrapping its id in OrderData.
 */
package cn.elnonia.app.pay

import cn.elnonia.app.service.ServiceManager

internal suspend fun requestCancelCloudOrder(orderId: String) =
    ServiceManager.retrofit.cancelCloudOrder(OrderData(orderId))
