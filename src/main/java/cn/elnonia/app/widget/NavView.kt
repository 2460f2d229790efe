/*
 * A navigation bar view that inflates one of two layouts and forwards taps on its switch, back,
 * home, task and exit buttons to a single OnClickCallback. setup does all the work: it reads the
 * land attribute, clears old children, inflates the chosen layout, binds the five click listeners
 * and restores the switch button's enabled look. Because onConfigurationChanged runs setup again,
 * any state that must outlive re-inflation is kept in fields rather than in the child views.
 */
package cn.elnonia.app.widget

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import cn.elnonia.app.R

class NavView : FrameLayout {

    var onClickCallback: OnClickCallback? = null

    /**
     * Kept in a field so that setup can reapply it to the freshly inflated switch button after a
     * configuration change.
     */
    private var deviceSwitchEnabled = false

    /**
     * Set only from the land attribute; reInflate passes null attrs, so the value chosen at
     * construction is kept across re-inflations.
     */
    private var useLandLayout = false

    interface OnClickCallback {
        /**
         * [R.id.fl_switch]
         */
        fun onSwitch()

        /**
         * [R.id.fl_back]
         */
        fun onBack()

        /**
         * [R.id.fl_home]
         */
        fun onHome()

        /**
         * [R.id.fl_task]
         */
        fun onTask()

        /**
         * [R.id.fl_exit]
         */
        fun onExit()
    }

    /**
     * Can be called before or after the callback is set, and survives re-inflation because setup
     * ends with applyDeviceSwitchState.
     */
    fun setDeviceSwitchEnabled(enabled: Boolean) {
        deviceSwitchEnabled = enabled
        applyDeviceSwitchState()
    }

    private fun applyDeviceSwitchState() {
        findViewById<View>(R.id.fl_switch)?.apply {
            isEnabled = deviceSwitchEnabled
            // A disabled switch is drawn at half opacity, so it stays visible but looks inactive.
            alpha = if (deviceSwitchEnabled) 1f else 0.5f
        }
    }

    constructor(context: Context) : super(context) {
        setup(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        setup(context, attrs, defStyleAttr)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setup(context, attrs)
    }

    private fun setup(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) {
        // Attributes are read only when there is something to read; the call from reInflate skips
        // this block entirely.
        if (null != attrs || 0 != defStyleAttr) {
            val ta = context.obtainStyledAttributes(
                attrs, R.styleable.NavView, defStyleAttr, 0
            )
            useLandLayout = ta.getBoolean(R.styleable.NavView_land, useLandLayout)
            ta.recycle()
        }

        // Without this, each configuration change would add a second copy of the layout on top of
        // the old one.
        removeAllViews()

        LayoutInflater.from(context).inflate(
            if (useLandLayout) R.layout.nav_view_land else R.layout.nav_view, this, true
        )

        // Each listener reads onClickCallback at tap time, so the callback can be assigned after
        // construction; an id that the inflated layout lacks is skipped by the safe call.
        findViewById<View>(R.id.fl_switch)?.setOnClickListener {
            onClickCallback?.onSwitch()
        }

        findViewById<View>(R.id.fl_back)?.setOnClickListener {
            onClickCallback?.onBack()
        }

        findViewById<View>(R.id.fl_home)?.setOnClickListener {
            onClickCallback?.onHome()
        }

        findViewById<View>(R.id.fl_task)?.setOnClickListener {
            onClickCallback?.onTask()
        }

        findViewById<View>(R.id.fl_exit)?.setOnClickListener {
            onClickCallback?.onExit()
        }

        applyDeviceSwitchState()
    }

    /**
     * Rebuilds the children on every configuration change, which re-binds the listeners and keeps
     * the switch state.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        reInflate()
    }

    private fun reInflate() {
        //reload
        setup(context, null)
    }
}
