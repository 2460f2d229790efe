package com.galtator.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * Button of the update dialog that fills from the left with the download progress while its
 * status is downloading. The status numbers are the update dialog's.
 */
class DownloadProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    var currentStatus: Int = 0
        private set
    private var progress = 0f
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x33000000 }

    fun setStatus(status: Int) {
        currentStatus = status
        invalidate()
    }

    /** progress in percent, 0 to 100. */
    fun setProgress(progress: Float) {
        this.progress = progress.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (currentStatus == STATUS_DOWNLOADING && progress > 0f) {
            canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), progressPaint)
        }
        super.onDraw(canvas)
    }

    private companion object {
        const val STATUS_DOWNLOADING = 3
    }
}
