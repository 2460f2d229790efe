/*
 * Holds one feedback entry as immutable nullable properties, all defaulting to null. Replies
 * appear both as a single replyContent/replyTime pair and as a FeedbackReply list.
 */
package cn.elnonia.app.service.vo

data class FeedbackItem(
    val id: Int? = null,
    val feedbackType: Int? = null,
    val feedbackTypeText: String? = null,
    val content: String? = null,
    val contactInfo: String? = null,
    val attachmentUrls: String? = null,
    val status: Int? = null,
    val statusText: String? = null,
    val replyContent: String? = null,
    val replyTime: String? = null,
    val replyList: List<FeedbackReply>? = null,
    val createTime: String? = null,
    val userRead: Int? = null
)
