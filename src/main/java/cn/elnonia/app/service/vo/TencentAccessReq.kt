package cn.elnonia.app.service.vo

/**
 * 签权请求参数
 */
data class TencentAccessReq(
    val expire: Int? = 2880,
    val deviceId: String? = null,
    val padCodes: List<String>? = null,
    val padCode: String? = null,
)
