/*
 * Maps a touch point from a local view onto the remote device's display pixels. The point is first
 * unrotated by the local view rotation, then placed inside the rectangle the video fills for the
 * current render mode, then scaled to the device size. Video size, rotations, device size and
 * render mode are written by separate setters into volatile fields, and each compute call reads
 * them again. Until video and device sizes are known, compute falls back to simpler mappings or
 * raw view coordinates.
 */
package com.galnolix.armrtc.v2.rtc

/**
 * Touch adapter.
 * Coordinate conversion: view -> (rotation) -> content -> device pixels.
 */
class TouchAdapter {
    /**
     * Result of compute: x and y lie in a widthPixels by heightPixels space. That space is the
     * device size, the rendered video rectangle, or the raw view, depending on which sizes are
     * known.
     */
    data class TouchOutput(
        val action: Int,
        val x: Float,
        val y: Float,
        val widthPixels: Int,
        val heightPixels: Int,
    )

    @Volatile
    private var videoW = 0

    @Volatile
    private var videoH = 0

    @Volatile
    private var videoRotation = 0

    @Volatile
    private var localViewRotation = 0

    @Volatile
    private var deviceW = 0

    @Volatile
    private var deviceH = 0

    /**
     * Default mode 2 fits the whole content inside the view; every other mode fills the view and
     * crops one axis, see renderRect.
     */
    @Volatile
    private var renderMode = 2

    fun onVideoSizeChanged(w: Int, h: Int, rotation: Int = 0) {
        videoW = w
        videoH = h
        videoRotation = normalizeRotation(rotation)
    }

    fun setDeviceDisplaySize(w: Int, h: Int) {
        deviceW = w
        deviceH = h
    }

    /**
     * Fractional degrees are truncated before normalizing; only exactly 90, 180 or 270 rotate the
     * touch point in toVisualSpace.
     */
    fun setLocalViewRotationDegrees(rotation: Float) {
        localViewRotation = normalizeRotation(rotation.toInt())
    }

    fun setRenderMode(mode: Int) {
        renderMode = mode
    }

    fun compute(
        action: Int,
        eventX: Float,
        eventY: Float,
        viewW: Int,
        viewH: Int,
    ): TouchOutput? {
        val visualPoint = toVisualSpace(eventX, eventY, viewW, viewH)
        val hasVideo = videoW > 0 && videoH > 0
        val hasDevice = deviceW > 0 && deviceH > 0

        // Without a video size, the point is scaled proportionally from the whole visual area to
        // the device and clamped to its bounds. If no usable device size exists either, the raw
        // view coordinates are passed through.
        if (!hasVideo) {
            return if (hasDevice && visualPoint.width > 0 && visualPoint.height > 0) {
                TouchOutput(
                    action,
                    (visualPoint.x / visualPoint.width * deviceW).coerceIn(0f, deviceW.toFloat()),
                    (visualPoint.y / visualPoint.height * deviceH).coerceIn(0f, deviceH.toFloat()),
                    deviceW,
                    deviceH,
                )
            } else {
                TouchOutput(action, eventX, eventY, viewW, viewH)
            }
        }

        val mode = renderMode
        // Modes 1 and 3 without a device size skip all mapping and return raw view coordinates.
        if (!hasDevice && (mode == 3 || mode == 1)) {
            return TouchOutput(action, eventX, eventY, viewW, viewH)
        }

        val contentSize = effectiveContentSize()
        val targetW = if (hasDevice) deviceW else contentSize.width
        val targetH = if (hasDevice) deviceH else contentSize.height
        // Degenerate sizes yield the origin instead of dividing by zero.
        if (visualPoint.width <= 0 || visualPoint.height <= 0 || targetW <= 0 || targetH <= 0) {
            return TouchOutput(action, 0f, 0f, targetW, targetH)
        }

        val renderRect = renderRect(mode, contentSize.width, contentSize.height, visualPoint.width, visualPoint.height)
        val localX = visualPoint.x - renderRect.offsetX
        val localY = visualPoint.y - renderRect.offsetY
        // Touches on the letterbox bars are dropped only when mapping into the video rectangle
        // itself; with a device size they are still scaled and may fall below zero or beyond the
        // device bounds.
        if (!hasDevice && (localX < 0f || localY < 0f || localX > renderRect.width || localY > renderRect.height)) {
            return null
        }

        // Example: a 1000x1000 view with 1080x1920 content in mode 2 gives a rect spanning x
        // 218.75..781.25. A touch at x 500 becomes local 281.25, half the rect width, so a
        // 1080-wide device receives 540.
        val outX = if (hasDevice) localX / renderRect.width * targetW else localX
        val outY = if (hasDevice) localY / renderRect.height * targetH else localY
        val pixelWidth = if (hasDevice) targetW else renderRect.width.toInt()
        val pixelHeight = if (hasDevice) targetH else renderRect.height.toInt()
        return TouchOutput(action, outX, outY, pixelWidth, pixelHeight)
    }

    /**
     * Dimensions swap once for each quarter-turn source: a 90 degree video turns 1920x1080 into
     * 1080x1920, and a 90 degree local view swaps it back.
     */
    private fun effectiveContentSize(): Size {
        val rotatedVideo = videoRotation % 180 != 0
        val baseW = if (rotatedVideo) videoH else videoW
        val baseH = if (rotatedVideo) videoW else videoH
        return if (localViewRotation % 180 != 0) Size(baseH, baseW) else Size(baseW, baseH)
    }

    private fun renderRect(
        mode: Int,
        contentW: Int,
        contentH: Int,
        viewportW: Int,
        viewportH: Int,
    ): RenderRect {
        val viewW = viewportW.toFloat()
        val viewH = viewportH.toFloat()
        val contentRatio = contentW.toFloat() / contentH.toFloat()
        // In mode 2, content narrower than the viewport is fitted to its height and centered
        // horizontally, while wider content is fitted to its width. Every other mode inverts this
        // choice, so the content overflows one axis and the offset turns negative.
        val adaptToWidth = (mode == 2) == (contentRatio < viewW / viewH)
        return if (adaptToWidth) {
            val width = contentRatio * viewH
            RenderRect((viewW - width) / 2f, 0f, width, viewH)
        } else {
            val height = viewW / contentRatio
            RenderRect(0f, (viewH - height) / 2f, viewW, height)
        }
    }

    /**
     * Undoes the local view rotation: at 90 degrees in a 100x200 view, touch (10,20) becomes
     * (180,10) in a 200x100 space.
     */
    private fun toVisualSpace(
        eventX: Float,
        eventY: Float,
        viewW: Int,
        viewH: Int,
    ): VisualPoint =
        when (localViewRotation) {
            90 -> VisualPoint(viewH - eventY, eventX, viewH, viewW)
            180 -> VisualPoint(viewW - eventX, viewH - eventY, viewW, viewH)
            270 -> VisualPoint(eventY, viewW - eventX, viewH, viewW)
            else -> VisualPoint(eventX, eventY, viewW, viewH)
        }

    /**
     * Kotlin's % keeps the sign of the dividend, so negatives are shifted up: -90 gives 270.
     */
    private fun normalizeRotation(rotation: Int): Int {
        val normalized = rotation % 360
        return if (normalized < 0) normalized + 360 else normalized
    }

    private data class VisualPoint(
        val x: Float,
        val y: Float,
        val width: Int,
        val height: Int,
    )

    private data class Size(
        val width: Int,
        val height: Int,
    )

    private data class RenderRect(
        val offsetX: Float,
        val offsetY: Float,
        val width: Float,
        val height: Float,
    )
}
