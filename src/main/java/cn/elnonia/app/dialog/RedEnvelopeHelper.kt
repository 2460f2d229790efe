/*
 * Opens the red-envelope popup through XPopup from an Activity or a Fragment. The reward variants
 * supply a success callback that shows a toast. Every path ends in the Activity overload, which
 * skips activities that are finishing or destroyed, tells OnboardingManager the promo popup is
 * shown, and then builds the popup. The matching dismissed notice is sent once, either from the
 * popup's dismiss callback or from the catch block when building or showing throws.
 */
package cn.elnonia.app.dialog

import android.app.Activity
import androidx.fragment.app.Fragment
import cn.elnonia.app.onboarding.OnboardingManager
import com.blankj.utilcode.util.ToastUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.tencent.mars.xlog.Log
import java.util.concurrent.atomic.AtomicBoolean

object RedEnvelopeHelper {
    private const val TAG = "RedEnvelopeHelper"

    fun show(
        activity: Activity,
        coupons: List<RedEnvelopeCoupon> = emptyList(),
        onSuccess: (() -> Unit)? = null,
        redCoverImg: String? = null,
        receiveCoverImg: String? = null
    ) {
        Log.d(TAG, "show: activity=$activity, coupons=${coupons.size}, redCoverConfigured=${!redCoverImg.isNullOrBlank()}, receiveCoverConfigured=${!receiveCoverImg.isNullOrBlank()}")
        if (activity.isFinishing || activity.isDestroyed) {
            Log.w(TAG, "show ignored: activity is not available")
            return
        }
        // Starts true and is flipped to false by the first markDismissed call. compareAndSet turns
        // any later call into a no-op, so a failure and a dismiss together still send only one
        // notice.
        val dismissedOnce = AtomicBoolean(true)
        // Mark the promo popup as shown before building it; the gate is released
        // exactly once, on dismiss or when showing fails.
        OnboardingManager.onPromoPopupShown()
        val markDismissed = {
            if (dismissedOnce.compareAndSet(true, false)) {
                OnboardingManager.onPromoPopupDismissed()
            }
        }
        try {
            // Back press closes the popup, but a touch outside it does not. With
            // isDestroyOnDismiss set, each call builds a new RedEnvelopePopup instead of reusing
            // an old one.
            XPopup.Builder(activity)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView) {
                        markDismissed()
                    }
                })
                .asCustom(RedEnvelopePopup(activity, coupons, onSuccess, redCoverImg, receiveCoverImg))
                .show()
        } catch (e: Exception) {
            markDismissed()
            Log.e(TAG, "show error: ${e.message}", e)
            ToastUtils.showShort("红包弹窗显示失败")
        }
    }

    fun show(
        fragment: Fragment,
        coupons: List<RedEnvelopeCoupon> = emptyList(),
        onSuccess: (() -> Unit)? = null,
        redCoverImg: String? = null,
        receiveCoverImg: String? = null
    ) {
        Log.d(TAG, "show: fragment=$fragment")
        val activity = fragment.activity
        // A fragment that has no activity reaches this branch. This overload logs an error and
        // shows nothing, while the Fragment showWithReward skips silently.
        if (activity == null) {
            Log.e(TAG, "show error: fragment activity is null")
            return
        }
        show(activity, coupons, onSuccess, redCoverImg, receiveCoverImg)
    }

    fun showWithReward(
        activity: Activity,
        rewardAmount: Int,
        coupons: List<RedEnvelopeCoupon> = emptyList(),
        redCoverImg: String? = null,
        receiveCoverImg: String? = null
    ) {
        Log.d(TAG, "showWithReward: amount=$rewardAmount, coupons=${coupons.size}")
        // The reward amount is used only in the toast text. Coupons and cover images are passed
        // through unchanged.
        show(
            activity = activity,
            coupons = coupons,
            onSuccess = {
                ToastUtils.showShort("恭喜获得${rewardAmount}云豆！")
            },
            redCoverImg = redCoverImg,
            receiveCoverImg = receiveCoverImg
        )
    }

    fun showWithReward(
        fragment: Fragment,
        rewardAmount: Int,
        coupons: List<RedEnvelopeCoupon> = emptyList(),
        redCoverImg: String? = null,
        receiveCoverImg: String? = null
    ) {
        fragment.activity?.let { activity ->
            showWithReward(activity, rewardAmount, coupons, redCoverImg, receiveCoverImg)
        }
    }
}
