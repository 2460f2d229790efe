/*
 * Builds and runs a step-by-step Spotlight tour over an activity. Each usable step becomes a
 * Target with an overlay bubble that shows its title, description, progress and next/skip buttons.
 * The highlight is a rounded rectangle or circle around a region, a view or a point. Everything
 * lives in a full-size container added to the decor view above its existing children and removed
 * when the tour ends. The local flags skipped, skippedAtStep and completed are shared between the
 * button listeners and the Spotlight end callback, which reports onSkip or onComplete at most
 * once.
 */
package cn.elnonia.app.onboarding

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import cn.elnonia.app.R

import com.blankj.utilcode.util.SizeUtils
import com.takusemba.spotlight.OnSpotlightListener
import com.takusemba.spotlight.OnTargetListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.Target
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.shape.RoundedRectangle

/**
 * 通用分步引导层 —— 基于 Spotlight：
 *  - [OnboardingStep.viewAnchor]：高亮任意 View
 *  - [OnboardingStep.pointAnchor]：以坐标点为中心圆形高亮
 *  - [OnboardingStep.rectRegion]：高亮一块坐标矩形（圆角，RoundedRectangle）
 *  - [OnboardingStep.onReveal]：该步高亮开始时回调
 *
 * 流程开始时回调 [onStart]；结束时区分「跳过」与「走完」。
 */
object OnboardingGuide {

    /**
     * @param steps 步骤（无 viewAnchor / rectRegion / pointAnchor 的会被静默跳过）
     * @param onStart 引导开始播放时回调
     * @param onSkip 用户跳过：参数为跳过发生的步骤序号（从 1 起）
     * @param onComplete 全部看完：参数为总步数与耗时(ms)
     * @return 是否成功启动
     */
    fun show(
        activity: Activity,
        steps: List<OnboardingStep>,
        onStart: () -> Unit,
        onSkip: (skippedAtStep: Int) -> Unit,
        onComplete: (totalSteps: Int, durationMs: Long) -> Unit,
    ): Boolean {
        if (activity.isFinishing) return false
        // The anchor lambdas are invoked here only to drop steps with nothing to highlight. They
        // are invoked again when the targets are built, and progress numbering counts only the
        // kept steps.
        val valid = steps.filter { it.viewAnchor?.invoke() != null || it.pointAnchor?.invoke() != null || it.rectRegion?.invoke() != null }
        if (valid.isEmpty()) return false
        val root = activity.window.decorView as? ViewGroup ?: return false

        // 浮在 DecorView 所有子 View 之上
        val container = FrameLayout(activity).apply {
            // Taking one above the highest child elevation keeps the overlay drawn over the
            // existing content; with no children it is 1.
            elevation = (0 until root.childCount).maxOfOrNull { root.getChildAt(it).elevation }?.plus(1f) ?: 1f
            // A clickable container consumes touches outside the bubble, so they do not reach the
            // activity underneath.
            isClickable = true
            isFocusable = true
        }

        var startMs = 0L
        var skipped = false
        var skippedAtStep = 0
        var completed = false

        val inflater = LayoutInflater.from(activity)
        // lateinit lets the button listeners capture spotlight before it is built; they can only
        // fire after start.
        lateinit var spotlight: Spotlight
        val targets = valid.mapIndexed { idx, step ->
            val overlay = inflater.inflate(R.layout.layout_onboarding_bubble, container, false) as FrameLayout
            val card = overlay.findViewById<LinearLayout>(R.id.ll_ob_card)
            val lp = card.layoutParams as FrameLayout.LayoutParams
            lp.gravity = if (step.gravity == ObGravity.TOP) Gravity.TOP else Gravity.BOTTOM

            overlay.findViewById<TextView>(R.id.tv_ob_title).text = step.title
            overlay.findViewById<TextView>(R.id.tv_ob_desc).text = step.desc
            // For example, the second of three kept steps shows "2/3".
            overlay.findViewById<TextView>(R.id.tv_ob_progress).text = "${idx + 1}/${valid.size}"

            val isLast = idx == valid.lastIndex
            overlay.findViewById<TextView>(R.id.tv_ob_next).apply {
                // On the last step the button finishes instead of advancing and the skip button is
                // hidden, so ending there counts as completion.
                text = if (isLast) "我知道了" else "下一步"
                setOnClickListener {
                    if (isLast) spotlight.finish() else spotlight.next()
                }
            }
            overlay.findViewById<TextView>(R.id.tv_ob_skip).apply {
                visibility = if (isLast) View.GONE else View.VISIBLE
                setOnClickListener {
                    // The 1-based step is recorded before finishing so that onEnded reports onSkip
                    // instead of onComplete.
                    skipped = true
                    skippedAtStep = idx + 1
                    spotlight.finish()
                }
            }

            val targetBuilder = Target.Builder()
                .setOverlay(overlay)

            val rect = step.rectRegion?.invoke()
            val anchorView = step.viewAnchor?.invoke()
            // Precedence is rectRegion, then viewAnchor, then pointAnchor; a step with several
            // anchors uses only the first one present.
            when {
                rect != null -> {
                    targetBuilder.setAnchor(rect.centerX(), rect.centerY())
                    // RoundedRectangle takes height before width here, with a 14dp corner radius.
                    targetBuilder.setShape(
                        RoundedRectangle(
                            rect.height(),
                            rect.width(),
                            SizeUtils.dp2px(14f).toFloat()
                        )
                    )
                }
                anchorView != null -> {
                    targetBuilder.setAnchor(anchorView)
                    if (step.shape == ObShape.CIRCLE) {
                        targetBuilder.setShape(Circle(SizeUtils.dp2px(step.circleRadiusDp).toFloat()))
                    } else {
                        // The padding is added on each side: a 100x40 px view with an 8 px pad
                        // gives a 116x56 px highlight.
                        val pad = SizeUtils.dp2px(step.rectPaddingDp).toFloat()
                        targetBuilder.setShape(
                            RoundedRectangle(
                                anchorView.height + pad * 2,
                                anchorView.width + pad * 2,
                                SizeUtils.dp2px(12f).toFloat()
                            )
                        )
                    }
                }
                else -> {
                    // This branch is reached only when both rect and view are null, so pointAnchor
                    // is the anchor that passed the filter.
                    targetBuilder.setAnchor(step.pointAnchor!!.invoke()!!)
                    targetBuilder.setShape(Circle(SizeUtils.dp2px(step.circleRadiusDp).toFloat()))
                }
            }
            step.onReveal?.let { reveal ->
                targetBuilder.setOnTargetListener(object : OnTargetListener {
                    override fun onStarted() {
                        reveal()
                    }

                    override fun onEnded() {
                    }
                })
            }
            targetBuilder.build()
        }

        // 0xCC000000 is black at about 80% opacity; each target transition lasts 250 ms.
        spotlight = Spotlight.Builder(activity)
            .setTargets(targets)
            .setContainer(container)
            .setBackgroundColor(0xCC000000.toInt())
            .setDuration(250L)
            .setOnSpotlightListener(object : OnSpotlightListener {
                override fun onStarted() {
                    // The timestamp is taken when Spotlight starts, so the reported duration runs
                    // from start to end.
                    startMs = System.currentTimeMillis()
                    onStart()
                }

                override fun onEnded() {
                    // The completed flag makes a repeated end callback a no-op, so the container
                    // is removed and a result is reported only once.
                    if (completed) return
                    completed = true
                    root.removeView(container)
                    if (skipped) {
                        onSkip(skippedAtStep)
                    } else {
                        onComplete(valid.size, System.currentTimeMillis() - startMs)
                    }
                }
            })
            .build()

        // -1 is MATCH_PARENT in both directions, so the container covers the whole window.
        root.addView(container, ViewGroup.LayoutParams(-1, -1))
        try {
            spotlight.start()
            return true
        } catch (e: Exception) {
            // If start throws, the container is removed before rethrowing, so no empty overlay
            // stays over the activity.
            root.removeView(container)
            throw e
        }
    }
}
