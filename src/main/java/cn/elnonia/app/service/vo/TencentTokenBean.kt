package cn.elnonia.app.service.vo

/**
 * 签权响应数据
 */
data class TencentTokenBean(
    var instanceId: String? = null,
    var idc: String? = null,
    var ip: String? = null,
    var token: String? = null,
    var expireTime: String? = null
)
