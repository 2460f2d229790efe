/*
 * Holds activity banner data; the activity fields and selectPage must be passed in, while the four
 * banner and target strings are mutable and default to null.
 */
package cn.elnonia.app.service.vo

data class GetActivityBannerResp(
    val activityName: String?,
    val activityCode: Any?,
    val activityId: Any?,
    val activityType: Any?,
    val arrayDisplayLocation: Any?,
    var bannerName: String?=null,
    var bannerUrl: String?=null,
    var targetPage: String?=null,
    var targetUrl: String?=null,
    val selectPage: Int?
)
