package cn.elnonia.app.service.vo

/**
 * 文本列表响应数据
 */
data class TextListData(
    /**
     * 文本列表
     */
    val list: List<WebsiteText>? = null,

    /**
     * 总页数
     */
    val pages: Int? = null,

    /**
     * 总记录数
     */
    val total: Int? = null
)
