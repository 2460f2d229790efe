/*
 * After the base show, disables the confirm button and starts a one-second CountDownTimer. The
 * timer rewrites the button's label on each tick, then restores the label and enables the button
 * when it ends. dismissDialog cancels it.
 */
package com.britenia.baseview

import android.content.Context
import android.os.CountDownTimer

/**
 * MessageAlertDialog whose confirm button stays disabled for the countdown after it is shown,
 * its text followed by the seconds left.
 */
class CountdownMessageAlertDialog(context: Context) : MessageAlertDialog(context) {

    private var countdownSeconds = 0
    private var timer: CountDownTimer? = null

    fun setCountdownTime(seconds: Int): CountdownMessageAlertDialog {
        countdownSeconds = seconds
        return this
    }

    override fun showDialog() {
        super.showDialog()
        // Zero or negative seconds leave the button enabled and start no timer.
        if (countdownSeconds <= 0) return
        val confirm = confirmTextView
        val text = confirm.text
        confirm.isEnabled = false
        timer?.cancel()
        timer = object : CountDownTimer(countdownSeconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up to whole seconds: 4200 ms left gives 5199 / 1000 = 5, so the label
                // reads text(5s).
                confirm.text = "$text(${(millisUntilFinished + 999) / 1000}s)"
            }

            override fun onFinish() {
                confirm.text = text
                confirm.isEnabled = true
            }
        }.start()
    }

    override fun dismissDialog() {
        timer?.cancel()
        timer = null
        super.dismissDialog()
    }
}
