/*
 * Toggles the floating-ball popup of CvmGalnoLixActivity: a safe click dismisses an open
 * BallPopup, or else builds a new one, hides the soft keyboard and shows it through XPopup in view
 * mode. The popup lives in the activity's floatBallDialog field, which carries the open or closed
 * state from one click to the next.
 */
package cn.elnonia.app.activity

import android.view.View
import cn.elnonia.app.activity.ball.BallPopup
import com.blankj.utilcode.util.KeyboardUtils
import com.lxj.xpopup.XPopup
import com.tencent.mars.xlog.Log
import com.galtator.utils.function.SafeClickListener

/**CvmGalnoLixActivity 的 ballDialog 点击回调*/
class CvmGalnoLixActivityFloatBallClickListener(private val activity: CvmGalnoLixActivity): SafeClickListener {

    override fun onClick(v: View) {
        super.onClick(v)
    }


    override fun onSafeClick(v: View) {
        Log.d(CvmGalnoLixActivity.TAG, "mFloatBallClickListener.onSafeClick: v=${v}, isShow=${activity.floatBallDialog?.isShow}")

        val dialog = activity.floatBallDialog
        if (dialog != null && dialog.isShow) {
            activity.floatBallDialog?.dismiss()
            // Clearing the field makes the next click build a fresh BallPopup instead of reshowing
            // the dismissed one.
            activity.floatBallDialog = null
            return
        }

        activity.floatBallDialog = BallPopup(activity)

        KeyboardUtils.hideSoftInput(activity)
        XPopup.Builder(activity)
            .isViewMode(true)
            .asCustom(activity.floatBallDialog)
            .show()
    }
}
