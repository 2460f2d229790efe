// Stand-in for libpag's PAGImageView (org.libpag): the real view renders PAG animations with a native engine; this one keeps the file, repeat count and play state and draws nothing.
package org.libpag

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View

class PAGImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var path: String? = null
    private var repeatCount = 1
    private var playing = false

    /** The PAG file to play ("assets://…" or a file path); null clears it and stops. */
    fun setPath(path: String?): Boolean {
        this.path = path
        if (path == null) playing = false
        return path != null
    }

    /** How many times to play; 0 or less repeats forever. */
    fun setRepeatCount(count: Int) {
        repeatCount = count
    }

    fun play() {
        if (path == null) return
        playing = true
        Log.i("PAGImageView", "play $path (repeat $repeatCount): no PAG renderer here")
    }
}
