package com.galtator.utils.function

import android.os.SystemClock
import android.view.View

import cn.elnonia.app.R

/**
 * Click listener that drops repeated clicks on a view: onSafeClick runs only when more than
 * 800 ms have passed since the last click it let through on that view.
 */
fun interface SafeClickListener : View.OnClickListener {

    fun onSafeClick(v: View)

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        val last = v.getTag(R.id.click_time) as? Long
        if (last == null || now - last > 800) {
            v.setTag(R.id.click_time, now)
            onSafeClick(v)
        }
    }
}
