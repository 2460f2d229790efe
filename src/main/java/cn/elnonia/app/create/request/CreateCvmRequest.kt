package cn.elnonia.app.create.request

/**
 * 购买云机请求（buyCloudGood，按时计费用云豆支付）：商品、套餐时长、数量与放入的分组。
 */
data class CreateCvmRequest(
    val goodId: Int,
    val goodTimeId: Int,
    val goodNum: Int,
    val userGroupId: Long? = null,
)
