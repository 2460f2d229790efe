/*
 * A CountDownTimer that ticks once a second, passing the remaining milliseconds to onTick and null
 * when it finishes.
 */
package cn.elnonia.app.create.ui

import android.os.CountDownTimer

class SecKillTimer(duration: Long, val onTick: (Long?) -> Unit) : CountDownTimer(duration, 1000) {
    override fun onTick(millisUntilFinished: Long) = onTick.invoke(millisUntilFinished)
    override fun onFinish() = onTick.invoke(null)
}
