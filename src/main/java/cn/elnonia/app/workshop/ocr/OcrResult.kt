package cn.elnonia.app.workshop.ocr

/**
 * Complete result of one OCR recognition invocation.
 *
 * Does NOT contain the original image bitmap — only text recognition results.
 */
data class OcrResult(
    val items: List<OcrItem>,
    /** Engine version, e.g., "16.0.1" */
    val engineVersion: String,
    /** Unix timestamp (ms) when recognition started. */
    val timestampMs: Long
)
