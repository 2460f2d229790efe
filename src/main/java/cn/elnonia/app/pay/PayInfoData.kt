package cn.elnonia.app.pay

import java.math.BigDecimal

/**
 * 支付信息数据类
 */
data class PayInfoData(
    val count: Int,
    val goodId: Int,
    val id: Int,
    val money: BigDecimal?,
    val brand: String? = null,
    val equipmentId: String? = null,
    val equipmentIds: List<String>? = null
)
