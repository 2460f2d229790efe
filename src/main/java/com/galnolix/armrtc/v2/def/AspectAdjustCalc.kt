/*
 * Computes the pixel size a video render area should take inside a container, without touching any
 * view. calc returns null for any non-positive input size or unknown mode. For rotations that are
 * not a multiple of 180 it turns the video aspect sideways. It then fills the container's width or
 * height and scales the other side, truncating to Int.
 */
package com.galnolix.armrtc.v2.def

/**
 * 纯计算工具类：根据比例模式计算渲染区域的目标宽高（像素）
 * 不依赖任何控件，可独立单元测试
 */
object AspectAdjustCalc {

    data class Result(val width: Int, val height: Int)

    fun calc(
        mode: Int,
        videoWidth: Int,
        videoHeight: Int,
        rotation: Int,
        parentWidth: Int,
        parentHeight: Int
    ): Result? {
        if (videoWidth <= 0 || videoHeight <= 0 ||
            parentWidth <= 0 || parentHeight <= 0
        ) return null

        /**
         * Rotation 90 or 270 swaps the ratio, so 1920x1080 at 90 gives 0.5625 instead of 1.78.
         * Negative values work too, since -90 % 180 is -90.
         */
        val isRotation = rotation % 180 != 0
        val videoAspectRatio =
            if (isRotation) videoHeight.toFloat() / videoWidth.toFloat()
            else videoWidth.toFloat() / videoHeight.toFloat()

        val parentAspectRatio = parentWidth.toFloat() / parentHeight.toFloat()
        val isPortrait = parentHeight >= parentWidth

        return when (mode) {
            // 按容器方向填满一边
            4 -> {
                // Square containers count as portrait. A portrait 1080x1920 container with a 1.78
                // video gives 1080x607. A landscape 1920x1080 container with a 0.5625 video gives
                // 607x1080. The scaled side can exceed the container.
                if (isPortrait) {
                    Result(parentWidth, (parentWidth.toFloat() / videoAspectRatio).toInt())
                } else {
                    Result((parentHeight.toFloat() * videoAspectRatio).toInt(), parentHeight)
                }
            }

            // 按视频与容器的比例填满一边
            2 -> {
                // Unlike mode 4, the result never exceeds the container. A 1.78 video in 1080x1920
                // (aspect 0.5625) fills the width and gives 1080x607.
                if (videoAspectRatio < parentAspectRatio) {
                    // 视频更窄，高度填满
                    Result((parentHeight.toFloat() * videoAspectRatio).toInt(), parentHeight)
                } else {
                    // 视频更宽（或同比例），宽度填满
                    Result(parentWidth, (parentWidth.toFloat() / videoAspectRatio).toInt())
                }
            }

            else -> null
        }
    }
}
