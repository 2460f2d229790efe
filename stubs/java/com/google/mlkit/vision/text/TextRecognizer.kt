// Stand-in for ML Kit (com.google.mlkit.vision.text): the recognizer is a native on-device engine that cannot run here, so this one finds no text: process() completes with an empty Text.
package com.google.mlkit.vision.text

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable

class TextRecognizer internal constructor(private val options: TextRecognizerOptionsInterface) : Closeable {
    private var closed = false

    fun process(image: InputImage): Task<Text> {
        if (closed) return Tasks.forException(IllegalStateException("TextRecognizer is closed"))
        return Tasks.forResult(Text(emptyList()))
    }

    override fun close() {
        closed = true
    }
}
