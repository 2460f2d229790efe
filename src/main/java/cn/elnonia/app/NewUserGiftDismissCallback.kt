/*
 * Turns a plain lambda into a popup SimpleCallback, so closing the new-user gift popup also
 * notifies onboarding.
 */
package cn.elnonia.app

import cn.elnonia.app.onboarding.OnboardingManager

import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

/**
 * 新用户礼包弹窗关闭回调。包装 [onDisMiss] 并在关闭时调
 * [OnboardingManager.onPromoPopupDismissed]。
 */
class NewUserGiftDismissCallback(
    private val onDisMiss: () -> Unit,
) : SimpleCallback() {
    override fun onDismiss(popupView: BasePopupView) {
        // Onboarding is notified before the caller's lambda runs.
        OnboardingManager.onPromoPopupDismissed()
        onDisMiss()
    }
}
