/*
 * Decides when each one-time onboarding guide may appear and records its outcome through Reporter.
 * Each guide's "already shown" flag is stored in VMOSMMKV and set before OnboardingGuide.show; the
 * flag is rolled back if show returns false. The shared showing flag keeps any try method from
 * starting while a guide it started is still open. The basic pad-management guide also waits for
 * the promo check to be marked done and for no promo popup to be open, and it gives way while a
 * first-pad guide is pending.
 */
package cn.elnonia.app.onboarding

import android.app.Activity
import android.graphics.PointF
import android.graphics.RectF
import android.view.View
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter

object OnboardingManager {

    /** 正在展示的传播弹窗数量（用于闭环弹窗优先） */
    @Volatile
    private var promoPopupCount: Int = 0

    /** 传播弹窗检查是否已完成（含本次无弹窗的情况） */
    @Volatile
    private var promoCheckDone: Boolean = false

    /** 新手引导是否正在展示中（防止并发叠加 OnboardingGuide） */
    @Volatile
    private var showing: Boolean = false

    /** 闭环弹窗队列：弹窗未消失前缓存引导触发器 */
    private var pendingBasicPadMgmt: (() -> Unit)? = null

    // ── 待触发的"第一台机"引导 ────────────────────────────────────────────

    private data class FirstPadInfo(val padCode: String?, val goodName: String?, val configName: String?)

    /**
     * Set by markFirstPadPending and cleared when the first-pad guide starts; while non-null,
     * tryShowBasicPadMgmt does nothing.
     */
    private var pendingFirstPad: FirstPadInfo? = null

    fun hasFirstPadPending(): Boolean = pendingFirstPad != null

    // ── 传播弹窗生命周期 ──────────────────────────────────────────────────

    fun onPromoPopupShown() {
        // Each call should be paired with onPromoPopupDismissed, or a queued basic guide stays
        // queued.
        promoPopupCount++
    }

    fun onPromoPopupDismissed() {
        // Guard keeps an unmatched dismiss from driving the count negative; the flush may then run
        // the queued guide.
        if (promoPopupCount > 0) promoPopupCount--
        flushPendingIfClear()
    }

    /**
     * Must be called even when no popup appears, since flushPendingIfClear runs nothing until
     * promoCheckDone is true.
     */
    fun markPromoCheckDone() {
        promoCheckDone = true
        flushPendingIfClear()
    }

    /**
     * The slot is cleared before invoking, so a queued start runs at most once; start re-checks
     * its own conditions because the wait may have been long.
     */
    private fun flushPendingIfClear() {
        if (promoCheckDone && promoPopupCount == 0) {
            pendingBasicPadMgmt?.let {
                pendingBasicPadMgmt = null
                it.invoke()
            }
        }
    }

    // ── 首个 VMOS 管理引导 ────────────────────────────────────────────────

    fun tryShowBasicPadMgmt(
        activity: Activity,
        menuEntry: () -> View?,
        firstVmCard: () -> View?,
        aiBall: () -> PointF?,
        openMenu: () -> Unit,
        closeMenu: () -> Unit,
        openDrawer: () -> Unit,
        closeDrawer: () -> Unit,
        drawerRegion: () -> RectF?,
        onFinished: () -> Unit = {},
    ) {
        // These early returns also skip queueing, so a blocked call is lost rather than deferred.
        if (showing) return
        if (pendingFirstPad != null) return              // 让位给"第一台机"引导
        if (VMOSMMKV.Default.isOnboardingGuideShown) return

        val start: () -> Unit = start@{
            // 二次检查，因为执行可能已被推迟
            if (showing) return@start
            if (pendingFirstPad != null) return@start
            if (VMOSMMKV.Default.isOnboardingGuideShown) return@start

            // The flag is persisted before show; it is reset if show fails, so a later call can
            // retry.
            VMOSMMKV.Default.isOnboardingGuideShown = true
            showing = true
            // Skip and complete both close the menu and drawer, but onFinished runs only on
            // completion.
            val ok = OnboardingGuide.show(
                activity = activity,
                steps = OnboardingSteps.basicPadMgmt(
                    menuEntry = menuEntry,
                    firstVmCard = firstVmCard,
                    aiBall = aiBall,
                    openMenu = openMenu,
                    closeMenu = closeMenu,
                    openDrawer = openDrawer,
                    closeDrawer = closeDrawer,
                    drawerRegion = drawerRegion,
                ),
                onStart = { Reporter.fire(REvent.ON_EVENT_ONBOARDING_TRIGGER("basic_pad_mgmt", 1)) },
                onSkip = { step ->
                    showing = false
                    closeMenu()
                    closeDrawer()
                    Reporter.fire(REvent.ON_EVENT_ONBOARDING_SKIP("basic_pad_mgmt", step))
                },
                onComplete = { totalSteps, durationSec ->
                    showing = false
                    closeMenu()
                    closeDrawer()
                    Reporter.fire(
                        REvent.ON_EVENT_ONBOARDING_COMPLETE(
                            "basic_pad_mgmt",
                            totalSteps,
                            durationSec,
                        )
                    )
                    onFinished()
                },
            )
            if (!ok) {
                showing = false
                VMOSMMKV.Default.isOnboardingGuideShown = false
            }
        }

        // 传播弹窗检查完成且无弹窗时立即展示，否则排队等待弹窗消失
        if (promoCheckDone && promoPopupCount <= 0) {
            start()
        } else {
            // One slot only: a second queued call replaces the first, so the latest callbacks win.
            pendingBasicPadMgmt = start
        }
    }

    // ── 进机操作引导 ──────────────────────────────────────────────────────

    fun tryShowInPadOps(
        activity: Activity,
        floatBall: () -> PointF?,
        navBar: () -> View?,
    ) {
        // Unlike the basic guide, this one ignores the promo queue and any pending first-pad
        // guide.
        if (showing) return
        if (VMOSMMKV.Default.isInPadOpsGuideShown) return

        VMOSMMKV.Default.isInPadOpsGuideShown = true
        showing = true

        val ok = OnboardingGuide.show(
            activity = activity,
            steps = OnboardingSteps.inPadOps(floatBall, navBar),
            onStart = { Reporter.fire(REvent.ON_EVENT_ONBOARDING_TRIGGER("in_pad_ops", 1)) },
            onSkip = { step ->
                showing = false
                Reporter.fire(REvent.ON_EVENT_ONBOARDING_SKIP("in_pad_ops", step))
            },
            onComplete = { totalSteps, durationSec ->
                showing = false
                Reporter.fire(
                    REvent.ON_EVENT_ONBOARDING_COMPLETE(
                        "in_pad_ops",
                        totalSteps,
                        durationSec,
                    )
                )
            },
        )
        if (!ok) {
            showing = false
            VMOSMMKV.Default.isInPadOpsGuideShown = false
        }
    }

    // ── 第一台机 ──────────────────────────────────────────────────────────

    fun markFirstPadPending(padCode: String?, goodName: String?, configName: String?) {
        if (VMOSMMKV.Default.isFirstPadOnboarded) return
        // Overwrites earlier info; the guide itself starts only in tryShowFirstPadIfPending.
        pendingFirstPad = FirstPadInfo(padCode, goodName, configName)
    }

    fun tryShowFirstPadIfPending(
        activity: Activity,
        vmCard: () -> View?,
        createEntry: () -> View?,
    ) {
        val info = pendingFirstPad ?: return
        // Returning while another guide shows keeps the pending info, so a later call can still
        // show it.
        if (showing) return

        if (VMOSMMKV.Default.isFirstPadOnboarded) {
            // Drops stale pending info when the flag was already set.
            pendingFirstPad = null
            return
        }

        // Flag set and pending cleared up front; on failure both are restored, so the guide stays
        // pending.
        VMOSMMKV.Default.isFirstPadOnboarded = true
        pendingFirstPad = null
        showing = true

        val ok = OnboardingGuide.show(
            activity = activity,
            steps = OnboardingSteps.firstPad(vmCard, createEntry),
            onStart = {
                Reporter.fire(
                    REvent.ON_EVENT_FIRST_PAD_ONBOARDING_TRIGGER(
                        info.padCode,
                        info.goodName,
                        info.configName,
                    )
                )
            },
            onSkip = { step ->
                showing = false
                Reporter.fire(REvent.ON_EVENT_FIRST_PAD_ONBOARDING_SKIP(info.padCode, step))
            },
            onComplete = { _, durationSec ->
                showing = false
                Reporter.fire(REvent.ON_EVENT_FIRST_PAD_ONBOARDING_COMPLETE(info.padCode, durationSec))
            },
        )
        if (!ok) {
            showing = false
            VMOSMMKV.Default.isFirstPadOnboarded = false
            pendingFirstPad = info
        }
    }

    // ── AI 入口首次使用上报 ───────────────────────────────────────────────

    fun markAiFirstUseIfNeeded(firstEntry: String) {
        // The flag is persisted before firing, so ON_EVENT_AI_FIRST_USE is sent at most once while
        // the stored flag stays true.
        if (VMOSMMKV.Default.aiFirstUsed) return
        VMOSMMKV.Default.aiFirstUsed = true
        Reporter.fire(REvent.ON_EVENT_AI_FIRST_USE(firstEntry))
    }
}
