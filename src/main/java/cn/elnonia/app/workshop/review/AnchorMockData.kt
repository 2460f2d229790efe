/*
 * Supplies a locally drawn placeholder page bitmap and a local check of an anchor box that uses
 * only its size. The check returns the same result type that a server check would return.
 */
package cn.elnonia.app.workshop.review

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * 本地 Mock 关键页数据：没有截图（或演示锚点）时的整页底图，以及不走服务端的静默校验。
 */
object AnchorMockData {

    private const val PAGE_WIDTH = 720
    private const val PAGE_HEIGHT = 1280

    /** 框面积低于整页的 0.2% 视为太小、认不出。 */
    private const val MIN_AREA = 0.002f

    /** 框面积超过整页一半视为别的页面也有、区分不开。 */
    private const val MAX_AREA = 0.5f

    /** 浅灰整页底图，中上部一块深色矩形充当"固定元素"。调用方负责回收。 */
    fun fakePageBitmap(): Bitmap {
        val bitmap = Bitmap.createBitmap(PAGE_WIDTH, PAGE_HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.parseColor("#EEF0F3"))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#5B6B82") }
        canvas.drawRect(PAGE_WIDTH * 0.2f, PAGE_HEIGHT * 0.2f, PAGE_WIDTH * 0.8f, PAGE_HEIGHT * 0.32f, paint)
        return bitmap
    }

    /** 按框的大小给出校验结果，规则与服务端的可检测 / 可区分两项对应。 */
    fun validate(roi: AnchorRoi): AnchorValidateResult {
        // The product is compared with page-fraction thresholds. For example, w=0.1 and h=0.01
        // give 0.001, which is below MIN_AREA and yields the too-small hint.
        val area = roi.w * roi.h
        return when {
            // An invalid box is tested first, so it always gets the too-small hint whatever its
            // area.
            !roi.isValid || area < MIN_AREA -> AnchorValidateResult(detectableHint = "框选区域太小")
            // The test is strictly greater, so an area of exactly 0.5 still passes.
            area > MAX_AREA -> AnchorValidateResult(discriminable = false, conflictPages = listOf("mock"))
            else -> AnchorValidateResult()
        }
    }
}
