package cn.elnonia.app.create.cvm

import android.app.Activity
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.service.httpCall2
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * 统一的"加群欢迎":查所选配置下的 welcome 群列表,
 * 非空则弹一次 [WelcomeGroupDialog],
 * 关闭/失败 → onFinish。
 */
object GroupQrcodeWelcome {

    private const val TAG = "GroupQrcodeWelcome"

    /**
     * @param configId 当前所选配置 id;<=0 或首查结果为空/失败 → 直接 onFinish
     * @param onFinish 群弹窗关闭后的回调(在主线程)
     */
    fun tryShow(activity: Activity, configId: Int?, onFinish: () -> Unit) {
        // A LifecycleOwner is needed so the query is cancelled along with the activity.
        val owner = activity as? LifecycleOwner
        // onFinish runs once: here, after an empty or failed query, or when the dialog is
        // dismissed; it is skipped if the activity is destroyed while the query runs.
        if (configId == null || configId <= 0 || owner == null || activity.isFinishing) {
            onFinish()
            return
        }
        owner.lifecycleScope.launch {
            // A non-OK response, null data and a failed request all become an empty list, which
            // skips the dialog.
            val groups = try {
                httpCall2(false) { getGroupQrcodeList("game", configId) }
                    .let { if (it.isOk()) it.data ?: emptyList() else emptyList() }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "query welcome qrcodes failed: ${e.message}")
                emptyList()
            }
            Log.i(TAG, "welcome qrcodes(configId=$configId): size=${groups.size}")
            // The activity may have started finishing while the request ran, so this is checked
            // again.
            if (groups.isNotEmpty() && !activity.isFinishing) {
                XPopup.Builder(activity)
                    .dismissOnTouchOutside(true)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView?) = onFinish()
                    })
                    .asCustom(
                        WelcomeGroupDialog(activity, groups.toMutableList())
                    )
                    .show()
            } else {
                onFinish()
            }
        }
    }
}
