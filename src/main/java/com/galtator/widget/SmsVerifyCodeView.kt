/*
 * Wraps the base editor with an SMS code hint and a send button that doubles as a once-per-second
 * countdown label. startCountdown queues mRunnable. Each tick decrements mCountDownTime, disables
 * the button, rewrites its text and reposts itself until the count reaches zero; then
 * resetSendStatus restores the resend state. Click handlers are attached straight to the button,
 * and detaching from the window cancels any pending tick.
 */
package com.galtator.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import cn.elnonia.app.R

import com.galtator.pro.view.EditorView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SmsVerifyCodeView : EditorView {

    private lateinit var verifyCodeTime: TextView
    /**
     * True from the first tick until resetSendStatus runs, so code in the module can tell whether
     * a countdown is in progress.
     */
    internal var mCountDowning = false
    /**
     * Seconds still to show; every tick shares it, and it goes back to REGISTER_SMS_TIME on reset.
     */
    private var mCountDownTime = REGISTER_SMS_TIME

    companion object {
        const val REGISTER_SMS_TIME = 60
        const val REGISTER_SMS_TIME_DURATION = 1000L
    }

    constructor(context: Context) : super(context) {
        LayoutInflater
            .from(getContext())
            .inflate(R.layout.view_send_sms_verify_code, this, true)
        verifyCodeTime = findViewById(R.id.verify_code_time)
        editText.setHint(R.string.place_input_sms_verify_code)
        editText.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.text_color_primary,
                context.theme
            )
        )
        editText.setHintTextColor(
            ResourcesCompat.getColor(resources, R.color.t3_color, context.theme)
        )
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater
            .from(getContext())
            .inflate(R.layout.view_send_sms_verify_code, this, true)
        verifyCodeTime = findViewById(R.id.verify_code_time)
        editText.setHint(R.string.place_input_sms_verify_code)
        editText.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.text_color_primary,
                context.theme
            )
        )
        editText.setHintTextColor(
            ResourcesCompat.getColor(resources, R.color.t3_color, context.theme)
        )
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater
            .from(getContext())
            .inflate(R.layout.view_send_sms_verify_code, this, true)
        verifyCodeTime = findViewById(R.id.verify_code_time)
        editText.setHint(R.string.place_input_sms_verify_code)
        editText.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.text_color_primary,
                context.theme
            )
        )
        editText.setHintTextColor(
            ResourcesCompat.getColor(resources, R.color.t3_color, context.theme)
        )
    }

    private val mRunnable: Runnable = object : Runnable {
        override fun run() {
            // Starting from 60, the first tick runs at once and shows 59, later ticks show 58 down
            // to 0, and the tick after 0, sixty seconds after the first, resets the button.
            if (mCountDownTime > 0) {
                mCountDownTime--
                mCountDowning = true
                verifyCodeTime.isEnabled = false
                verifyCodeTime.text = context.getString(R.string.second, mCountDownTime)
                verifyCodeTime.postDelayed(this, REGISTER_SMS_TIME_DURATION)
            } else {
                resetSendStatus()
            }
        }
    }


    fun startCountdown() {
        // The two posts defer the first tick past messages already queued on both views; each call
        // starts another tick chain that shares mCountDownTime.
        post { verifyCodeTime.post(mRunnable) }
    }

    /**
     * 恢复点击发送短信状态
     */
    fun resetSendStatus() {
        mCountDowning = false
        mCountDownTime = REGISTER_SMS_TIME
        verifyCodeTime.isEnabled = true
        verifyCodeTime.text = context.getString(R.string.resend_verify_code)
    }

    fun setOnSendSmsClickListener(listener: View.OnClickListener) {
        verifyCodeTime.setOnClickListener(listener)
    }

    fun setOnSendSmsClickListener(coroutineScope: CoroutineScope, listener: suspend (View) -> Unit) {
        verifyCodeTime.setOnClickListener {
            // The button is disabled before the suspend listener runs and stays disabled until a
            // countdown ends or resetSendStatus is called, which also blocks repeat taps while the
            // request is pending.
            verifyCodeTime.isEnabled = false
            coroutineScope.launch(Dispatchers.Main) { listener(it) }
        }

    }

    override fun onDetachedFromWindow() {
        // Cancels the pending tick so it cannot update a detached view; the counter keeps its
        // current value and is not reset.
        verifyCodeTime.removeCallbacks(mRunnable);
        super.onDetachedFromWindow()
    }
}
