/*
 * Supplies a spinner-style rotation: the linear interpolator keeps the speed even through each
 * repeat, so the turn doesn't visibly slow at the seam, and the listener may be null.
 */
package com.galtator.utils

import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

object ViewAnimUtils {
    /** A full turn about the view's center every second, repeating until cancelled. */
    @JvmStatic
    fun createInfinityRotateAnimation(listener: Animation.AnimationListener?): RotateAnimation =
        RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 1000L
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
            setAnimationListener(listener)
        }
}
