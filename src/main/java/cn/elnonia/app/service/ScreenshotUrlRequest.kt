/*
 * Parameters for a screenshot request; the image format defaults to jpeg.
 */
package cn.elnonia.app.service

data class ScreenshotUrlRequest(
    val equipmentId: Int,
    val fullQuality: Int,
    val scale: Int,
    val rotate: Int,
    val pictureType: String = "jpeg"
)
