/*
 * Mutable holder for one stream session's instance, device, token, expiry and connection details.
 */
package cn.elnonia.app.service.vo

data class TencentStreamInfoBean(
    var instanceId: String? = null,
    var deviceId: String? = null,
    var token: String? = null,
    var expireTime: String? = null,
    var signalInfo: SignalInfo? = null,
    var coturnInfo: CoturnInfo? = null
)
