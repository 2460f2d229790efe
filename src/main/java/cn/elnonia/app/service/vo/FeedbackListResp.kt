/*
 * Carries one page of feedback records plus paging counts; every field may be null.
 */
package cn.elnonia.app.service.vo

data class FeedbackListResp(
    val records: List<FeedbackItem>? = null,
    val total: Int? = null,
    val current: Int? = null,
    val size: Int? = null
)
