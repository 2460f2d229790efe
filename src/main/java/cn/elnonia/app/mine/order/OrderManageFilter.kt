package cn.elnonia.app.mine.order

/**
 * 订单筛选条件。startDate/endDate are "yyyy-MM-dd"; when either is set the quick range is not
 * sent. A null field means no restriction.
 */
data class OrderManageFilter(
    val quickRange: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val orderStatus: Int? = null,
)
