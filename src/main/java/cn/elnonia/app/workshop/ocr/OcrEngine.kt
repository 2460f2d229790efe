package cn.elnonia.app.workshop.ocr

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect

/**
 * Unified OCR engine abstraction for the workshop module.
 *
 * Implementations: [MlKitOcrEngine].
 *
 * Lifecycle: call [init] once before any recognition, call [release] when done.
 *
 * bbox_norm: [left, top, right, bottom] in 0~1 normalized coordinates.
 */
interface OcrEngine {

    /** Human-readable engine identifier (e.g., "mlkit-chinese"). */
    val engineName: String

    /** Engine/model version (e.g., "16.0.1"). */
    val engineVersion: String

    /**
     * Initialize OCR models and resources.
     *
     * @param context Application context for model loading.
     * @return Result.success on init complete, Result.failure if initialization throws.
     */
    fun init(context: Context): Result<Unit>

    /**
     * Recognize text in an image bitmap.
     *
     * @param image Bitmap to recognize (the engine does NOT retain the reference).
     * @param region Optional pixel rectangle to restrict recognition area.
     * @return OcrResult with lines and bounding boxes in [0,1] normalized coordinates.
     */
    suspend fun recognize(image: Bitmap, region: Rect? = null): OcrResult

    /**
     * Release OCR resources (models, sessions).
     * After calling this, [init] must be called again before reuse.
     */
    fun release()
}
