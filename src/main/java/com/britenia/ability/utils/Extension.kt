/*
 * Debounces clicks using the last accepted click time stored in the view's click_time tag.
 */
package com.britenia.ability.utils

import android.os.SystemClock
import android.view.View

import cn.elnonia.app.R

/**
 * 设置按钮点击时间间隔
 *
 * @param listener
 */
fun View.setSafeClickListener(listener: View.OnClickListener?) {
    if (null == listener) {
        setOnClickListener(null)
        return
    }
    setOnClickListener { view ->
        (view.getTag(R.id.click_time) as? Long)?.also { lastClickTime ->
            //按钮点击间隔小于短时间视为连续点击
            val now = SystemClock.elapsedRealtime()
            // Ignored taps leave the tag unchanged: if a click is accepted at 1000, taps at 1700
            // and 1900 give gaps of 700 (dropped) and 900 (accepted).
            if (now - lastClickTime > 800) {
                view.setTag(R.id.click_time, now)
                listener.onClick(view)
            }
        } ?: SystemClock.elapsedRealtime().let { time ->
            view.setTag(R.id.click_time, time)
            listener.onClick(view)
        }
    }
}
