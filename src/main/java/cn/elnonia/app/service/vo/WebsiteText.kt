/*
 * Models one website text item, optionally linked to its previous and next items, and derives
 * display values from overlapping fields.
 */
package cn.elnonia.app.service.vo

/**
 * 通用网站文本结构
 */
data class WebsiteText(
    val textId: Long? = null,
    val textType: String? = null,
    val textTitle: String? = null,
    val textDescribe: String? = null,
    val textUrl: String? = null,
    val keyWords: String? = null,
    val author: String? = null,
    val releaseTime: String? = null,
    val text: String? = null,
    val imageUri: String? = null,
    val displayImages: String? = null,
    val targetUrl: String? = null,
    val title: String? = null,
    val pre: WebsiteText? = null,
    val next: WebsiteText? = null,
) {
    fun displayTitle(): String = textTitle ?: title ?: ""

    /**
     * A blank imageUri falls through to displayImages, which is returned unchecked.
     */
    fun cover(): String? = imageUri?.takeIf { it.isNotBlank() } ?: displayImages

    /**
     * For example, textUrl "news/42.HTML" gives "news/42", and a blank textUrl with textId 42
     * gives "42".
     */
    fun slug(): String = (textUrl?.takeIf { it.isNotBlank() } ?: textId?.toString().orEmpty())
        .replace(Regex("\\.html$", RegexOption.IGNORE_CASE), "")
}
