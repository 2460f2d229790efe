// Stand-in for ML Kit (com.google.mlkit.vision.text): makes recognizers (see TextRecognizer: no engine here, no text found).
package com.google.mlkit.vision.text

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptionsInterface): TextRecognizer = TextRecognizer(options)
}
