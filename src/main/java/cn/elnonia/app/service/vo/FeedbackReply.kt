/*
 * Holds a reply's text and time, both nullable and defaulting to null.
 */
package cn.elnonia.app.service.vo

data class FeedbackReply(
    val replyContent: String? = null,
    val replyTime: String? = null
)
