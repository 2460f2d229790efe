// Stand-in for AndroidKTX (com.lxj.androidktx.core): the View extensions the app calls.
package com.lxj.androidktx.core

import android.view.View
import android.view.ViewGroup

/** Runs [action] on click, ignoring further clicks for [timeMillis] after each accepted one. */
fun View.click(timeMillis: Long = 500L, action: (View) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (timeMillis <= 0L || now - last >= timeMillis) {
            last = now
            action(it)
        }
    }
}

fun View.longClick(action: (View) -> Boolean) {
    setOnLongClickListener { action(it) }
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.visibleOrGone(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

fun View.visibleOrInvisible(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.INVISIBLE
}

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

@JvmName("isVisibleCall")
fun View.isVisible(): Boolean = visibility == View.VISIBLE

fun View.enable() {
    isEnabled = true
}

fun View.disable() {
    isEnabled = false
}

/** Enables this group and every view below it. */
fun ViewGroup.enableAll() {
    isEnabled = true
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is ViewGroup) child.enableAll() else child.isEnabled = true
    }
}

fun View.width(width: Int) {
    val lp = layoutParams ?: ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    lp.width = width
    layoutParams = lp
}

fun View.height(height: Int) {
    val lp = layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height)
    lp.height = height
    layoutParams = lp
}
