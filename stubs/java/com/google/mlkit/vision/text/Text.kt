// Stand-in for ML Kit (com.google.mlkit.vision.text): recognized text as blocks of lines.
package com.google.mlkit.vision.text

import android.graphics.Rect

class Text(val textBlocks: List<TextBlock>) {
    class TextBlock(val lines: List<Line>)

    class Line(val text: String, val boundingBox: Rect?, val confidence: Float)
}
