/*
 * Connects a SwitchButton to the microphone. Its starting state is restored from the "MICRO_PHONE"
 * flag without firing the listener. Turning it off applies at once. Turning it on shows a
 * notification popup and requests RECORD_AUDIO through XXPermissions. A grant goes through apply,
 * which saves the flag, toggles the owner's microphone and reports to onApplied. A denial resets
 * the switch and the flag without calling onApplied.
 */
package cn.elnonia.app.activity.ball

import android.content.Context
import cn.elnonia.app.R
import cn.elnonia.app.dialog.TopNotificationPopup
import cn.elnonia.app.helper.VMOSMMKV
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.kyleduo.switchbutton.SwitchButton
import java.util.concurrent.atomic.AtomicLong

/**
 * 麦克风开关的权限申请流程：授予后再同步开关状态与麦克风。
 */
class MicrophonePermissionSwitch(
    private val context: Context,
    private val button: SwitchButton,
    private val owner: IBall?,
    private val onApplied: (enabled: Boolean, captureReady: Boolean) -> Unit,
) {
    /**
     * The counter lives in the companion, so it is shared by every instance. A toggle on any
     * switch makes permission callbacks still pending from earlier toggles stale.
     */
    companion object {
        // 每次切换递增，用于忽略过期的权限回调
        private val requestVersion = AtomicLong(0L)
    }

    fun bind() {
        button.setCheckedNoEvent(VMOSMMKV.permission().getBoolean("MICRO_PHONE", false))
        button.setOnCheckedChangeListener { _, checked ->
            val version = requestVersion.incrementAndGet()
            // Turning off also raises the version. For example, switching on (version 1) and then
            // off (version 2) before the grant arrives means the grant callback sees 1 ≠ 2 and
            // does nothing.
            if (!checked) {
                apply(false)
                return@setOnCheckedChangeListener
            }
            TopNotificationPopup.show(context, R.string.permission_microphone, R.string.permission_microphone_tip)
            XXPermissions.with(context)
                .permission("android.permission.RECORD_AUDIO")
                .request(
                    object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                            if (version != requestVersion.get()) return
                            // The microphone is enabled only if all requested permissions were
                            // granted and a fresh check still confirms RECORD_AUDIO.
                            apply(all && XXPermissions.isGranted(context, "android.permission.RECORD_AUDIO"))
                        }

                        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                            if (version != requestVersion.get()) return
                            button.setCheckedNoEvent(false)
                            VMOSMMKV.permission().putBoolean("MICRO_PHONE", false)
                            owner?.toggleMicrophone(false)
                            // When never is true, the permission can no longer be requested from
                            // the app, so the user is sent to the app's system settings page.
                            if (never) {
                                ToastUtils.showLong(R.string.permission_denied_manual)
                                PermissionUtils.launchAppDetailsSettings()
                            }
                        }
                    },
                )
        }
    }

    /**
     * setCheckedNoEvent updates the button without re-entering the listener, so the version
     * counter isn't raised again. captureReady is false when there is no owner.
     */
    private fun apply(enabled: Boolean) {
        button.setCheckedNoEvent(enabled)
        VMOSMMKV.permission().putBoolean("MICRO_PHONE", enabled)
        val captureReady = owner?.toggleMicrophone(enabled) ?: false
        onApplied(enabled, captureReady)
    }
}
