/*
 * Holds the content to share. fullText joins the title, introduction and link, and uses empty text
 * for any null field.
 */
package cn.elnonia.app.mine.dialog

import android.net.Uri

data class ShareVo(
    val title: String? = null,
    val introduction: String? = null,
    val iconUrl: String? = null,
    val shareUrl: String? = null,
    var imageUri: Uri? = null,
) {
    val fullText: String
        get() = buildString {
            // For example, title A, introduction B and shareUrl C give "A\n B C".
            append(title.orEmpty()).append("\n ")
            append(introduction.orEmpty()).append(' ')
            append(shareUrl.orEmpty())
        }
}
