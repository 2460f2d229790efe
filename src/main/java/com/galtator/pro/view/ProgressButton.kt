/*
 * A button-like layout that inflates view_progress_button and drives its progress bar, status text
 * and subtitle. Visual states come from a caller-supplied map from status ints to
 * ProgressStatusBean. setProgressStatusList must be called before setButtonStatus can change
 * anything, because with no map that call does nothing. setButtonStatus applies one bean's colors
 * and drawables and records the status that getCurrentStatus returns.
 */
package com.galtator.pro.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.elnonia.app.R

open class ProgressButton : ConstraintLayout {
    private lateinit var pbCurrentProgress: ProgressBar
    protected lateinit var tvProgressStatus: TextView
    protected lateinit var tvSubtitle: TextView
    private var mCurrentProgress: Float = 0f
    private var mCurrentStatus: Int = 0
    private var mTitle: CharSequence? = null
    private var mSubtitle: CharSequence? = null
    private var mProgressDrawable: Drawable? = null
    private var mProgressBackground: Drawable? = null
    private var mCurrentProgressStatusBean: Map<Int, ProgressStatusBean>? = null

    /**
     * All three constructors repeat the same inflation and lookups, so any of them leaves the
     * lateinit view fields ready to use.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_progress_button, this, true)

        pbCurrentProgress = findViewById(R.id.current_progress)
        tvProgressStatus = findViewById(R.id.progress_status)
        tvSubtitle = findViewById(R.id.progress_subtitle)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_progress_button, this, true)

        pbCurrentProgress = findViewById(R.id.current_progress)
        tvProgressStatus = findViewById(R.id.progress_status)
        tvSubtitle = findViewById(R.id.progress_subtitle)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_progress_button, this, true)

        pbCurrentProgress = findViewById(R.id.current_progress)
        tvProgressStatus = findViewById(R.id.progress_status)
        tvSubtitle = findViewById(R.id.progress_subtitle)
    }

    /**
     * The value is truncated to an int, so 42.9 shows as 42 on the bar.
     */
    open fun setProgress(progress: Float, animate: Boolean = false) {
        pbCurrentProgress.setProgress(progress.toInt(), animate)
    }

    fun setProgressVisibility(visibility: Int) {
        pbCurrentProgress.visibility = visibility
    }

    /**
     * An unknown status or a missing map leaves everything unchanged, including mCurrentStatus. A
     * null background or progressDrawable in the bean clears that drawable.
     */
    fun setButtonStatus(status: Int) {
        mCurrentProgressStatusBean?.get(status)?.let {
            tvProgressStatus.setTextColor(it.textColor)
            tvSubtitle.setTextColor(it.subtitleTextColor)
            background = it.background
            pbCurrentProgress.progressDrawable = it.progressDrawable
            mCurrentStatus = status
        }

    }

    /**
     * Returns 0 until a status has been applied by setButtonStatus.
     */
    fun getCurrentStatus(): Int = mCurrentStatus

    /**
     * Only stores the map and does not re-apply the current look, so call setButtonStatus
     * afterwards to see a change.
     */
    fun setProgressStatusList(progressStateList: Map<Int, ProgressStatusBean>) {
        mCurrentProgressStatusBean = progressStateList
    }

    /**
     * A null or empty value hides the subtitle with GONE so it takes no space; text set by earlier
     * calls is kept while it is hidden.
     */
    fun setSubtitle(subtitle: CharSequence?) {
        if (subtitle.isNullOrEmpty()) {
            tvSubtitle.visibility = View.GONE
        } else {
            tvSubtitle.visibility = View.VISIBLE
            tvSubtitle.text = subtitle
        }
    }

    fun setText(status: CharSequence?) {
        tvProgressStatus.text = status
    }

    class ProgressStatusBean(
        val textColor: ColorStateList,
        val subtitleTextColor: ColorStateList,
        val background: Drawable?,
        val progressDrawable: Drawable?,
    )
}
