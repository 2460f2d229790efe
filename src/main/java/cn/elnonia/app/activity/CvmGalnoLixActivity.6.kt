package cn.elnonia.app.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.activity.ball.BallPopup
import cn.elnonia.app.aiassistant.AiFloatService
import cn.elnonia.app.constant.ElfPhoneErrorCode
import cn.elnonia.app.databinding.ActivityCvmGalnoLixBinding
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.report.PageStayTracker
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.service.cloudPhoneErrorDialogMessage
import cn.elnonia.app.workshop.recording.RecordingOverlay
import com.belbelio.armcloudsdk.GalnoLixEngine
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.baseview.BaseCompatActivity
import com.britenia.baseview.MessageAlertDialog
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class CvmGalnoLixActivity :
    BaseCompatActivity<ActivityCvmGalnoLixBinding>() {

    companion object {
        private val TAG: String = CvmGalnoLixActivity::class.java.simpleName

        /** 退出页面时记录的原因 */
        private var EXIT_REASON: String? = null

        private const val ARM_CLOUD_ERROR_INVALID_TOKEN = 10002
        private const val ARM_CLOUD_ERROR_STREAM_DISCONNECT = 10005
        private const val STREAM_ERROR_DIALOG_DEDUP_MS = 3000L
        private const val STREAM_AUTO_RECONNECT_WINDOW_MS = 5 * 60 * 1000L
    }

    private lateinit var renderState: RenderState
    /**
     * Atomic because the error callback may run off the UI thread.
     */
    private val tokenExpiryRecoveryUsed = AtomicBoolean(false)

    /**
     * 上次按返回键的时间（elapsedRealtime，ms），用于两次返回键退出。
     */
    private var mLastOnBackPressedTimeMillis = 0L

    private var errorDialog: MessageAlertDialog? = null
    private var pendingErrorDialog: MessageAlertDialog? = null
    private var lastStreamDisconnectErrorAtMs: Long = 0L
    private var lastAutoReconnectAtMs: Long = 0L
    var floatBallDialog: BallPopup? = null
    var cloudVM: CloudVM? = null
    private var recordingOverlay: RecordingOverlay? = null
    private lateinit var recordStayTracker: PageStayTracker

    /**
     * An auto flow is either recording or a workflow id greater than 0. A missing extra counts as
     * 0.
     */
    private fun isAutoFlowSession(): Boolean =
        intent?.getBooleanExtra("auto_record", false) == true ||
            (intent?.getLongExtra("auto_run_workflow_id", 0L) ?: 0L) > 0L

    /**
     * 把 Android 系统剪贴板文本同步到云端输入框。
     *
     * 本地输入开关关闭、录制会话或剪贴板为空时直接跳过。
     */
    private fun sendClipboardTextToCloudInputIfNeeded() {
        val enable = VMOSMMKV.Default.isLocalInputEnable()
        Log.d(TAG, "sendClipboardTextToCloudInputIfNeeded: isLocalInputEnable=$enable")
        if (!enable) return

        if (isRecordingSession()) {
            Log.d(TAG, "录制会话，跳过剪贴板自动同步")
            return
        }

        // A blank or unreadable clipboard sends nothing.
        val text = getPrimaryClipboardText()?.takeIf { it.isNotBlank() } ?: return

        Log.d(TAG, "sendClipboardTextToCloudInputIfNeeded: textLength=${text.length}")

        sendInputTextWithRecording(text)
    }

    /**
     * 把文本发到云端输入框；录制中先交给录制浮层记录这次输入。
     */
    fun sendInputTextWithRecording(text: String) {
        // The overlay records the input before it reaches the cloud.
        recordingOverlay?.onTextInput(text)
        GalnoLixEngine.sendInputText(text)
    }

    /** 读 `ClipboardManager.getPrimaryClip()` 的第 0 条文本，失败返回 null。 */
    private fun getPrimaryClipboardText(): String? {
        return try {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                ?: return null
            val clip = cm.primaryClip ?: return null
            if (clip.itemCount <= 0) return null
            val item = clip.getItemAt(0) ?: return null
            // coerceToText covers items with no plain text, such as a URI or an intent.
            item.text?.toString() ?: item.coerceToText(this)?.toString()
        } catch (e: Throwable) {
            Log.w(TAG, "getPrimaryClipboardText failed: ${e.message}")
            null
        }
    }

    private fun isPodParamOk(): Boolean {
        Log.d(TAG, "isPodParamOk: cloudVM=$cloudVM")
        if (cloudVM == null) {
            ToastUtils.showShort("未获得设备ID，请退出刷新再重进")
            return false
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause")
        deferVisibleErrorDialog()
        mBinding.cloudSwitchPanel.hide(false)
        AiFloatService.dismissInApp(this)
        GalnoLixEngine.pause()
        floatBallDialog?.dismiss()
        recordStayTracker.onPause()
    }

    override fun onBackPressed() {
        // 面板展开时先收起，不触发退出
        if (mBinding.cloudSwitchPanel.isOpen()) {
            mBinding.cloudSwitchPanel.hide()
            return
        }
        val now = SystemClock.elapsedRealtime()
        // Two presses within 2000 ms exit. elapsedRealtime is unaffected by wall-clock changes.
        if (now - mLastOnBackPressedTimeMillis < 2000L) {
            // 两次返回间隔足够短 → 退出
            EXIT_REASON = "ON_BACK_CLICK"
            // Event posted before finishing, same as the error-dialog exit path.
            GlobalEventBus.getInstance().getPublisher().post(EventMessage("createCvmSuccess"))
            super.onBackPressed()
            Log.d(TAG, "onBackPressed: exit")
            finish()
        } else {
            mLastOnBackPressedTimeMillis = now
            lifecycleScope.launch {
                com.luck.picture.lib.utils.ToastUtils.showToast(
                    this@CvmGalnoLixActivity,
                    resources.getString(
                        R.string.cvm_renderer_press_again_then_exit
                    )
                )
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d(TAG, "onConfigurationChanged: newConfig=$newConfig")
        mBinding.cloudSwitchPanel.updateOrientation(newConfig.orientation)
        // renderState is told about the change only while attached and active.
        if (isAttachedToWindow() && isActivityActive()) {
            renderState.onConfigurationsChanged(this, newConfig)
        }
        relayoutErrorDialogAfterConfigurationChanged()
        recordingOverlay?.onConfigurationChanged()
        // Posted so it runs after the view has been laid out with the new configuration.
        mBinding.root.post {
            initNavigationBarOrientation()
            AiFloatService.repositionInAppBall(this)
        }
    }

    /** 配置变化后先关闭正在显示的错误弹窗，再择机重新显示。 */
    private fun relayoutErrorDialogAfterConfigurationChanged() {
        // Only a dialog that is currently showing is re-laid out. It is dismissed and re-shown
        // after the new configuration is applied.
        val currentDialog = errorDialog?.takeIf { it.isShowing } ?: return
        currentDialog.dismiss()
        pendingErrorDialog = currentDialog
        window.decorView.post {
            showPendingErrorDialogIfReady()
        }
    }

    private fun deferVisibleErrorDialog() {
        // On pause the visible dialog is hidden but kept as pending, so it can come back later.
        val currentDialog = errorDialog?.takeIf { it.isShowing } ?: return
        currentDialog.dismiss()
        pendingErrorDialog = currentDialog
    }

    private fun showPendingErrorDialogIfReady() {
        val dialog = pendingErrorDialog ?:return

        // A different errorDialog means a newer error replaced this one, so the stale pending
        // entry is dropped instead of shown.
        if (
            errorDialog !== dialog ||
                !ActivityUtils.isActivityAlive(this)
        ) {
            pendingErrorDialog = null
            return
        }

        // Not resumed or not focused: the dialog stays pending and is not shown yet.
        if (
            !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) ||
                !window.decorView.hasWindowFocus()
        ) {
            return
        }

        // Check everything again when the posted block runs. The activity may pause, lose focus or
        // get a newer dialog between posting and running. The dialog must still be both current
        // and pending.
        window.decorView.post {
            if (
                errorDialog !== dialog ||
                    pendingErrorDialog !== dialog ||
                    !ActivityUtils.isActivityAlive(this) ||
                    !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) ||
                    !window.decorView.hasWindowFocus()
            ) {
                return@post
            }

            pendingErrorDialog = null
            dialog.show()
        }
    }

    private fun resetStreamDisconnectErrorDedup() {
        // The error path switches to the UI thread through runOnUiThread, so these timestamps are
        // read and written under the activity's lock.
        synchronized(this) {
            lastStreamDisconnectErrorAtMs = 0L
        }
    }

    private fun shouldSkipStreamDisconnectError(): Boolean {
        synchronized(this) {
            val now = SystemClock.elapsedRealtime()
            // The time is recorded only when an error passes. With errors at 0, 2000 and 3500 ms,
            // the first passes, the second is skipped and the third passes (3500 - 0 >= 3000).
            if (now - lastStreamDisconnectErrorAtMs < STREAM_ERROR_DIALOG_DEDUP_MS) {
                return true
            }
            lastStreamDisconnectErrorAtMs = now
            return false
        }
    }

    private fun notifyCloudPhoneError(code: Int, msg: String) {
        if (
            code == ARM_CLOUD_ERROR_INVALID_TOKEN &&
            msg.contains(other = "token", ignoreCase = true) &&
            msg.contains(other = "expired", ignoreCase = true) &&
            tokenExpiryRecoveryUsed.compareAndSet(false, true)
        ) {
            ThreadUtils.runOnUiThread {
                resetTimer(true)
                reconnect()
            }
            return
        }
        // Dedup runs before the auto-reconnect check, so a repeated disconnect within 3000 ms
        // neither reconnects nor shows a dialog.
        if (code == ARM_CLOUD_ERROR_STREAM_DISCONNECT && shouldSkipStreamDisconnectError()) {
            Log.d(TAG, "notifyCloudPhoneError skipped duplicate stream disconnect: $code, $msg")
            return
        }
        if (
            code == ARM_CLOUD_ERROR_STREAM_DISCONNECT &&
                shouldAutoReconnectOnStreamDisconnect()
        ) {
            Log.i(TAG, "notifyCloudPhoneError: silent auto-reconnect on stream disconnect: $msg")
            Reporter.fire(
                REvent.ON_STREAM_AUTO_RECONNECT(
                    pad_code = cloudVM?.padCode,
                    error_code = code,
                    supplier_type = cloudVM?.supplierType,
                    equip_id = cloudVM?.equipmentId,
                )
            )
            ThreadUtils.runOnUiThread {
                resetTimer(true)
                reconnect()
            }
            reportStopPullStream(endReason = "断连-自动重连")
            return
        }
        ThreadUtils.runOnUiThread {
            showErrorDialog(code, msg = msg)
        }
        reportStopPullStream("断连")
    }

    private fun shouldAutoReconnectOnStreamDisconnect(): Boolean {
        synchronized(this) {
            val now = SystemClock.elapsedRealtime()
            // At most one silent reconnect per 300000 ms, using a strict comparison. Because the
            // timestamp starts at 0, the first disconnect qualifies only once elapsedRealtime
            // exceeds 300000 ms.
            if (now - lastAutoReconnectAtMs > STREAM_AUTO_RECONNECT_WINDOW_MS) {
                lastAutoReconnectAtMs = now
                return true
            }
            return false
        }
    }

    fun showErrorDialog(code: Int?, prefix: String = "", msg: String) {
        Log.d(TAG, "showErrorDialog: code=$code, prefix=$prefix, msg=$msg")
        val mapped = ElfPhoneErrorCode.getReadableMessage(code)
        // This text is used only for reporting. With mapped "X", msg "boom" and code 10005 it
        // gives "X boom10005". A null code appends "null".
        val displayMsg = "$mapped ${msg.takeIf { it.isNotBlank() } ?: ""}$code".trim()
        // The readable mapping wins. Otherwise a stream disconnect gets a fixed string, and other
        // codes use msg or a default when msg is blank.
        val formattedMsg = mapped.ifBlank {
            when (code) {
                ARM_CLOUD_ERROR_STREAM_DISCONNECT ->
                    getString(R.string.stream_connection_failed)
                else -> msg.ifBlank { getString(R.string.connection_error_default) }
            }
        }.let { cloudPhoneErrorDialogMessage(prefix, it, code) }
        Reporter.fire(
            REvent.ON_EVENT_ENTER_POD_ERR(
                pad_code = cloudVM?.padCode,
                source = "elf",
                error_code = code,
                error_msg = displayMsg,
                supplier_type = cloudVM?.supplierType,
                equip_id = cloudVM?.equipmentId
            )
        )
        ThreadUtils.runOnUiThread {
            floatBallDialog?.dismiss()
            renderState.onConnectFailed(this)
            resetTimer(false)
            // The old dialog is dismissed and errorDialog is replaced. Any older pending dialog
            // then fails the identity check and is discarded.
            errorDialog?.dismiss()
            val dialog = MessageAlertDialog(this)
            errorDialog = dialog
            dialog.setMessage(formattedMsg)?.setDialogTitle(R.string.kind_tips)
                ?.setCancelClickListener(
                    R.string.commons_exit
                ) { dialog, _ ->
                    Reporter.fire(
                        REvent.ON_CLICK_STREAM_ERR_EXIT(
                            pad_code = cloudVM?.padCode,
                            error_code = code,
                            error_msg = displayMsg,
                            supplier_type = cloudVM?.supplierType,
                            equip_id = cloudVM?.equipmentId
                        )
                    )
                    dialog.dismissDialog()
                    GlobalEventBus.getInstance().publisher.post(
                        EventMessage("createCvmSuccess")
                    )
                    EXIT_REASON = "ON_ERROR_EXIT"
                    finish()
                }?.setConfirmClickListener(
                    R.string.commons_reconnect
                ) { dialog, _ ->
                    Reporter.fire(
                        REvent.ON_CLICK_STREAM_ERR_RECONNECT(
                            pad_code = cloudVM?.padCode,
                            error_code = code,
                            error_msg = displayMsg,
                            supplier_type = cloudVM?.supplierType,
                            equip_id = cloudVM?.equipmentId
                        )
                    )
                    dialog.dismissDialog()
                    reconnect()
                }?.setDialogCancelable(false)
            // Showing goes through the pending path, so it waits until the activity is resumed and
            // focused.
            pendingErrorDialog = dialog
            showPendingErrorDialogIfReady()
        }
    }
}
