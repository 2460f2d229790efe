/*
 * Describes one onboarding step: its text, its highlight shape and placement, where the highlight
 * goes, and an optional callback.
 */
package cn.elnonia.app.onboarding

import android.graphics.PointF
import android.graphics.RectF
import android.view.View

/**
 * Anchors are lambdas, so the target is looked up each time it is read; onReveal has no default
 * action.
 */
data class OnboardingStep(
    val title: String,
    val desc: String,
    val shape: ObShape = ObShape.RECT,
    val gravity: ObGravity = ObGravity.BOTTOM,
    val viewAnchor: (() -> View?)? = null,
    val pointAnchor: (() -> PointF?)? = null,
    val rectRegion: (() -> RectF?)? = null,
    val circleRadiusDp: Float = 56f,
    val rectPaddingDp: Float = 10f,
    val onReveal: (() -> Unit)? = null,
)
