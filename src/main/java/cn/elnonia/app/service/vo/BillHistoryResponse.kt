package cn.elnonia.app.service.vo

/**
 * 云豆账单明细，按页返回。
 */
data class BillHistoryResponse(
    val data: MutableList<DataBean?>? = null,
) : BaseResponse() {
    /**
     * 一条账单；amount 为云豆变动（收入为正，支出为负）。isSelected 仅本地删除时使用。
     */
    data class DataBean(
        val billId: String = "",
        val billType: Int? = null,
        val billTypeName: String? = null,
        val amount: Long? = null,
        val remark: String? = null,
        val createTime: String? = null,
        var isSelected: Boolean = false,
    )
}
