package cn.elnonia.app.service.vo

/**
 * 获取文本详情请求参数
 */
data class TextInfoRequest(
    /**
     * 文本类型
     */
    val textType: String,

    /**
     * 文本链接
     */
    val textUrl: String? = null,

    /**
     * 文本ID
     */
    val textId: Long? = null,

    /**
     * 展示位置，默认为1
     */
    val showPosition: Int = 1
)
