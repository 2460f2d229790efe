package cn.elnonia.app.workshop.ocr

/**
 * A single OCR-recognized text line.
 *
 * @param text Recognized text content.
 * @param bboxNorm Bounding box normalized to bitmap size [left, top, right, bottom] in [0, 1].
 * @param confidence Recognition confidence.
 */
data class OcrItem(
    val text: String,
    val bboxNorm: FloatArray,  // [left, top, right, bottom] 0~1
    val confidence: Float
) {
    init {
        // Every consumer can rely on exactly four box values.
        require(bboxNorm.size == 4) { "bboxNorm must have exactly 4 elements" }
    }

    /**
     * Arrays compare by reference by default, so equality and hashing use the box contents
     * instead.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OcrItem) return false
        return text == other.text &&
                bboxNorm.contentEquals(other.bboxNorm) &&
                confidence == other.confidence
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + bboxNorm.contentHashCode()
        result = 31 * result + confidence.hashCode()
        return result
    }
}
