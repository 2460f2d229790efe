/*
 * Shows a full-screen sequence of guide pictures, advancing one picture per tap and dismissing
 * after the last one. The companion functions suspend the caller until the guide closes. Each one
 * shows its guide only when a flag in VMOSMMKV.Default is unset, and sets that flag right after
 * showing. When the flag is already set, the coroutine resumes at once with true instead of Unit,
 * so callers can tell a skipped guide from a shown one by the resumed value.
 */
package cn.elnonia.app.dialog

import android.content.Context

import cn.elnonia.app.R
import cn.elnonia.app.databinding.PopupFullScreenGuideBinding
import cn.elnonia.app.helper.VMOSMMKV

import com.lxj.androidktx.core.click
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.FullScreenPopupView
import com.lxj.xpopup.interfaces.SimpleCallback

import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume

class FullScreenGuidePopup(
    context: Context,
    private val pictureResIds: List<Int>
) : FullScreenPopupView(context) {
    private var binding: PopupFullScreenGuideBinding? = null
    /**
     * Index into pictureResIds of the picture now shown; it starts at 0 to match the first picture
     * set in onCreate.
     */
    private var currPictureIndex = 0

    override fun getImplLayoutId(): Int = R.layout.popup_full_screen_guide

    override fun onCreate() {
        super.onCreate()
        binding = PopupFullScreenGuideBinding.bind(popupImplView)
        binding?.run {
            // With an empty list no background is set, and the first tap moves the index to 1,
            // where getOrNull gives null and the popup dismisses.
            pictureResIds.firstOrNull()?.let {
                ivGuide.setBackgroundResource(pictureResIds.first())
            }
            ivGuide.click {
                // Pre-increment, then show or close: with two pictures, the first tap moves to
                // index 1 and shows the second, and the next tap reaches index 2, gets null and
                // dismisses.
                pictureResIds.getOrNull(++currPictureIndex)?.let {
                    ivGuide.setBackgroundResource(it)
                } ?: dismiss()
            }
        }
    }

    companion object {
        /**
         * Suspends until the grant-group guide is dismissed, resuming with Unit, or resumes
         * immediately with true if that guide was already marked shown; the result type is Any
         * because of these two values.
         */
        suspend fun showGrantGroupIfNeed(context: Context) = suspendCancellableCoroutine<Any> {
            if (!VMOSMMKV.Default.isGrantGroupGuideShown) {
                XPopup.Builder(context).setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        it.resume(Unit)
                    }
                }).asCustom(
                    FullScreenGuidePopup(
                        context, listOf(R.mipmap.guide_grant_group)
                    )
                ).show()
                // The flag is written right after show() is called, not on dismissal, so the guide
                // counts as shown however it is closed.
                VMOSMMKV.Default.isGrantGroupGuideShown = true
            } else {
                it.resume(true)
            }
        }

        /**
         * Same flow as showGrantGroupIfNeed, using the transfer-group flag and picture.
         */
        suspend fun showTransferGroupIfNeed(context: Context) = suspendCancellableCoroutine<Any> {
            if (!VMOSMMKV.Default.isTransferGroupGuideShown) {
                XPopup.Builder(context).setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        it.resume(Unit)
                    }
                }).asCustom(
                    FullScreenGuidePopup(
                        context, listOf(R.mipmap.guide_transfer_group)
                    )
                ).show()
                VMOSMMKV.Default.isTransferGroupGuideShown = true
            } else {
                it.resume(true)
            }
        }
    }
}
