/*
 * Full-screen XPopup view that shows which cloud pad is loading and spins two rings while it is on
 * screen. The binding is created once in onCreate and is then read by the animation helpers, which
 * do nothing before it exists. Showing the popup starts the rotations and dismissing it clears
 * them. Without a CloudVM, the pad fields keep what the layout defines.
 */
package cn.elnonia.app.widget

import android.app.Activity
import android.content.Context
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.core.view.isVisible
import cn.elnonia.app.R
import cn.elnonia.app.databinding.DialogFullScreenLoadingPopupBinding
import com.lxj.xpopup.impl.FullScreenPopupView
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.GlideUtils

/**
 * Full-screen loading popup.
 *
 * Displays the pad identity (icon or version tag + name + code) and two
 * spinning rings (outer clockwise, inner counter-clockwise).
 *
 * The back key is consumed in [onBackPressed] and forwarded to the hosting
 * activity.
 *
 * Lifecycle:
 * *   [onCreate] — wires the ViewBinding and populates the pad info UI.
 * *   [onShow]   — kicks off the two ring animations.
 * *   [onDismiss] — clears any running animations.
 */
class FullScreenLoadingDialog @JvmOverloads constructor(
    context: Context,
    private val cloudVM: CloudVM? = null,
) : FullScreenPopupView(context) {

    private var mBinding: DialogFullScreenLoadingPopupBinding? = null

    override fun getImplLayoutId() = R.layout.dialog_full_screen_loading_popup

    override fun onCreate() {
        super.onCreate()
        mBinding = DialogFullScreenLoadingPopupBinding.bind(popupImplView)
        cloudVM?.let { pad ->
            val iconUrl = pad.androidVersionAvatar?.takeIf { it.isNotBlank() }
            val versionTag = pad.androidVersion?.takeIf { it.isNotBlank() }
                ?.let { "云$it" }.orEmpty()
            mBinding!!.ivExternalTag.let { icon ->
                icon.isVisible = iconUrl != null
                if (iconUrl != null) GlideUtils.load(icon, iconUrl)
            }
            mBinding!!.tvAndroidTag.let { tag ->
                tag.text = versionTag
                // The icon and the text tag exclude each other: the tag shows only when there is
                // no icon URL and a version is present.
                tag.isVisible = iconUrl == null && versionTag.isNotEmpty()
            }
            mBinding!!.tvPadName.text = pad.padName.orEmpty()
            mBinding!!.tvPadCode.text = pad.subCode
        }
    }

    override fun onShow() {
        super.onShow()
        startLoadingAnimation()
    }

    override fun onDismiss() {
        super.onDismiss()
        stopLoadingAnimation()
    }

    override fun onBackPressed(): Boolean {
        // Calls the host activity's back handling when the context is an Activity. It returns true
        // in every case, because let ignores its receiver.
        return (context as? Activity)?.apply { onBackPressed() }.let { true }
    }

    private fun startLoadingAnimation() {
        mBinding ?: return
        // Both rotations pivot on the ring's centre and repeat indefinitely with a linear
        // interpolator, so there is no easing at each turn. The outer ring takes 2000 ms per turn
        // and the inner ring 1500 ms.
        val outerAnimation = RotateAnimation(
            0f, 360f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 2000
            repeatCount = RotateAnimation.INFINITE
            interpolator = LinearInterpolator()
        }
        val innerAnimation = RotateAnimation(
            0f, -360f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 1500
            repeatCount = RotateAnimation.INFINITE
            interpolator = LinearInterpolator()
        }
        mBinding!!.vRingOuter.startAnimation(outerAnimation)
        mBinding!!.vRingInner.startAnimation(innerAnimation)
    }

    private fun stopLoadingAnimation() {
        // Tolerates a missing binding, so dismissing before onCreate has run does nothing here.
        mBinding?.vRingOuter?.clearAnimation()
        mBinding?.vRingInner?.clearAnimation()
    }
}
