/*
 * Carries a new feedback entry; type and content must be given, while contact info and attachment
 * URLs are optional.
 */
package cn.elnonia.app.service.vo

data class FeedbackSubmitReq(
    val feedbackType: Int,
    val content: String,
    val contactInfo: String? = null,
    val attachmentUrls: String? = null
)
