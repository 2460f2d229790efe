package cn.elnonia.app.service.vo

/**
 * 获取文本列表请求参数
 */
data class TextListRequest(
    /**
     * 文本类型
     */
    val textType: String,

    /**
     * 当前页
     */
    val pageNo: Int,

    /**
     * 每页数量
     */
    val pageSize: Int,

    /**
     * 展示位置，默认为1
     */
    val showPosition: Int = 1
)
