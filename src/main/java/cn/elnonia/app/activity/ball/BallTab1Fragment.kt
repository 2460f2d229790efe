/*
 * Builds one tab of a floating-ball panel over a selected VM and routes its buttons to the ball's
 * operations: stream quality, fullscreen, screenshots, clipboard, permissions, reboot, exit and
 * shaker. onViewCreated wires the main layout only when the ball has a selected VM, and otherwise
 * leaves it inert. Two sub-panels, permissions and clipboard, take turns with the main layout
 * through the toggle methods. Permission switches keep their state as booleans in VMOSMMKV's
 * permission store and report each change through Reporter. onResume rebuilds both sub-panels and
 * then puts the main layout back, so each return to the fragment starts on the main view.
 */
package cn.elnonia.app.activity.ball

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.CommonEmptyViewBinding
import cn.elnonia.app.databinding.DialogFloatBallTab1Binding
import cn.elnonia.app.dialog.TopNotificationPopup
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.kyleduo.switchbutton.SwitchButton
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.runOnUIThread
import com.lxj.androidktx.core.visibleOrGone
import com.tencent.mars.xlog.Log
import com.galtator.utils.ex.requestManageExternalStoragePermissionAndDo
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.MessageAlertDialog

/**
 * The tab's view type is DialogFloatBallTab1Binding, created in inflateViewBinding and reached as
 * mBinding in every method below.
 */
class BallTab1Fragment : BaseBallTabFragment<DialogFloatBallTab1Binding>() {

    companion object {
        /**
         * Always attaches an empty arguments Bundle, so code that reads arguments gets a bundle
         * rather than null.
         */
        fun newInstance(): BallTab1Fragment {
            Log.d("BallTab1Fragment", "newInstance")
            return BallTab1Fragment().apply { arguments = Bundle() }
        }
    }

    override fun inflateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogFloatBallTab1Binding {
        Log.d(TAG, "inflateViewBinding: inflater=$inflater, container=$container")
        // attachToParent is false, so the container only supplies layout params; the returned root
        // is not added to it here.
        return DialogFloatBallTab1Binding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(TAG, "onViewCreated: view=$view, savedInstanceState=$savedInstanceState")
        // super runs first, so mBinding is ready before any view below is touched.
        super.onViewCreated(view, savedInstanceState)
        // The labelled run lets return@ball leave only this block. The plain return on the next
        // line leaves onViewCreated. Either way no listeners are wired.
        iBall?.run ball@{
            if (!vmList.isNotEmpty()) return
            // Nothing to set up until a VM is selected
            vmList.firstOrNull { it.isSelected } ?: return@ball

            // The callback may arrive off the main thread, so view updates are posted to the UI
            // thread and skipped while the fragment is hidden. Colour bands: 0–90 green, 91–150
            // yellow, anything else red. For example, rtt 120 gives yellow and rtt 200 gives red.
            // A negative rtt falls to else and is red.
            onRttChanged = { rtt, lossRate ->
                if (isVisible) {
                    runOnUIThread {
                        mBinding.tvDelay.setTextColor(
                            when (rtt) {
                                in 0..90 -> ColorUtils.getColor(R.color.green_primary)
                                in 91..150 -> ColorUtils.getColor(R.color.yellow_primary)
                                else -> ColorUtils.getColor(R.color.red_primary)
                            }
                        )
                        // Uses the same bands as the text colour above, so the icon tint and the
                        // delay text always agree.
                        mBinding.ivRtt.imageTintList = when (rtt) {
                            in 0..90 -> ColorStateList.valueOf(ColorUtils.getColor(R.color.green_primary))
                            in 91..150 -> ColorStateList.valueOf(ColorUtils.getColor(R.color.yellow_primary))
                            else -> ColorStateList.valueOf(ColorUtils.getColor(R.color.red_primary))
                        }
                        mBinding.tvDelay.text = "${rtt}ms"
                        // A null lossRate is shown as 0%.
                        mBinding.tvLost.text = "丢包率 ${lossRate ?: 0}%"
                    }
                }
            }

            // Marks the current quality by its child index. getOrNull means an out-of-range
            // currQuality selects nothing rather than throwing.
            mBinding.layQualityLevel.children.toList().getOrNull(currQuality)?.isSelected = true
            mBinding.layQualityLevel.children.forEachIndexed { index, view ->
                view.click {
                    // Tapping the option that is already selected does nothing. Otherwise the
                    // tapped child becomes the only selected one. Its position, for example 2 for
                    // the third child, goes to changeQuality, and then the panel is dismissed.
                    if (!view.isSelected) {
                        view.isSelected = true
                        mBinding.layQualityLevel.children.toList()
                            .minus(view)
                            .forEach { it.isSelected = false }
                        changeQuality(index)
                        dismissListener?.invoke()
                    }
                }
            }
            // The initial activated state comes from the stored fullscreen flag, not from the
            // current screen.
            mBinding.layFullscreen.isActivated = VMOSMMKV.Default.podFullScreen
            mBinding.layFullscreen.click {
                // The flag is flipped first, so toggleScreen receives the new state.
                mBinding.layFullscreen.isActivated = !mBinding.layFullscreen.isActivated
                toggleScreen(mBinding.layFullscreen.isActivated)
                dismissListener?.invoke()
            }
            // Opening the clipboard panel also records the current system clipboard text (see
            // toggleMainOrClipboardUI).
            mBinding.layPaste.click(0) { toggleMainOrClipboardUI(false) }
            // Baidu pods hide the remote screenshot button, but its click listener is still set
            // below.
            if (currVm()?.isBaiduPod == true) mBinding.layScreenshot.gone()
            mBinding.layScreenshot.click {
                Reporter.fire(
                    REvent.ON_CLICK_FLOAT_BALL_SCREENSHOT(
                        this@BallTab1Fragment.currVm()?.padCode,
                        this@BallTab1Fragment.currVm()?.supplierType,
                        this@BallTab1Fragment.currVm()?.supplierType,
                        this@BallTab1Fragment.currVm()?.equipmentId
                    )
                )
                // Runs in the view's lifecycle scope, so the work is cancelled when the view is
                // destroyed.
                screenshot(viewLifecycleOwner.lifecycleScope)
                dismissListener?.invoke()
            }
            mBinding.layLocalScreenshot.click(500) {
                // The local screenshot and the dismiss happen only inside the callback given to
                // the storage-permission helper. Unlike the remote screenshot, they run in the
                // fragment's lifecycleScope.
                context?.requestManageExternalStoragePermissionAndDo({
                    localScreenshot(requireContext(), lifecycleScope)
                    dismissListener?.invoke()
                })
            }
            mBinding.layPermission.click { toggleMainOrPermissionUI(false) }
            mBinding.layUpload.click {
                Reporter.fire(
                    REvent.ON_CLICK_FLOAT_BALL_UPLOAD(
                        this@BallTab1Fragment.currVm()?.padCode,
                        this@BallTab1Fragment.currVm()?.supplierType,
                        this@BallTab1Fragment.currVm()?.supplierType,
                        this@BallTab1Fragment.currVm()?.equipmentId
                    )
                )
                Exception().printStackTrace()
                upload()
            }
            // Reboot needs a confirmation dialog. The event is reported and reboot() runs only
            // from the confirm button, and cancel just closes the dialog.
            mBinding.tvReboot.click {
                MessageAlertDialog(requireContext()).apply {
                    setMessage(getString(R.string.reboot_message))
                    setDialogTitle(getString(R.string.reboot_title))
                    setCancelClickListener(ResUtil.getString(R.string.commons_cancel)) { dialog, _ ->
                        dialog.dismissDialog()
                    }
                    setConfirmClickListener(R.string.commons_reboot_cvm) { dialog, _ ->
                        Reporter.fire(
                            REvent.ON_CLICK_FLOAT_BALL_REBOOT(
                                this@BallTab1Fragment.currVm()?.padCode,
                                this@BallTab1Fragment.currVm()?.supplierType,
                                this@BallTab1Fragment.currVm()?.supplierType,
                                this@BallTab1Fragment.currVm()?.equipmentId
                            )
                        )
                        reboot()
                        dialog.dismissDialog()
                    }
                    confirmTextView.setBackgroundResource(R.drawable.shape_rect_solid_red_primary_c46)
                    showDialog()
                }
            }
            // Exit and shaker use plain setOnClickListener, unlike the other buttons, which use
            // click.
            mBinding.tvExit.setOnClickListener {
                Reporter.fire(
                    REvent.ON_CLICK_FLOAT_BALL_EXIT(
                        this@BallTab1Fragment.currVm()?.padCode,
                        this@BallTab1Fragment.currVm()?.supplierType,
                        this@BallTab1Fragment.currVm()?.supplierType,
                        this@BallTab1Fragment.currVm()?.equipmentId
                    )
                )
                exit()
            }
            mBinding.layShaker.setOnClickListener {
                Reporter.fire(
                    REvent.ON_CLICK_FLOAT_BALL_SHAKER(
                        this@BallTab1Fragment.currVm()?.padCode,
                        this@BallTab1Fragment.currVm()?.supplierType,
                        this@BallTab1Fragment.currVm()?.supplierType,
                        this@BallTab1Fragment.currVm()?.equipmentId
                    )
                )
                startShaker()
            }
            // Runs last, after every listener is attached, so it sets the final enabled state and
            // alpha of the listed controls.
            updateAuthorizedOperationState()
        }
    }

    /**
     * A missing VM counts as not authorized. When isAuthorized is true the seven listed controls
     * are disabled and faded to 45% alpha. Otherwise they are enabled at full opacity. The
     * quality, fullscreen and exit controls are not in the list.
     */
    private fun updateAuthorizedOperationState() {
        val isAuthorized = currVm()?.isAuthorized == true
        listOf(
            mBinding.layShaker,
            mBinding.layPaste,
            mBinding.layScreenshot,
            mBinding.layLocalScreenshot,
            mBinding.layPermission,
            mBinding.layUpload,
            mBinding.tvReboot
        ).forEach {
            it.isEnabled = !isAuthorized
            it.alpha = if (isAuthorized) 0.45f else 1f
        }
    }

    /**
     * 切换【主界面】或【权限设置界面】
     */
    private fun toggleMainOrPermissionUI(isMainUI: Boolean) {
        Log.d(TAG, "toggleMainOrPermissionUI: isMainUI=$isMainUI")
        // Exactly one of the main layout and the permission panel is visible after the call.
        mBinding.layMain.visibleOrGone(isMainUI)
        mBinding.llPermission.visibleOrGone(isMainUI.not())
    }

    /**
     * 切换【主界面】或【剪切板界面】
     */
    private fun toggleMainOrClipboardUI(isMainUI: Boolean) {
        Log.d(TAG, "toggleMainOrClipboardUI: isMainUI=$isMainUI")
        // The clipboard event is fired on every call, whichever direction is passed.
        Reporter.fire(
            REvent.ON_CLICK_FLOAT_BALL_CLIPBOARD(
                currVm()?.padCode,
                currVm()?.supplierType,
                currVm()?.supplierType,
                currVm()?.equipmentId
            )
        )
        // Only when opening the panel: the current system clipboard text is stored first, and the
        // list is then rebuilt from storage, so it already includes that text.
        if (isMainUI.not()) {
            // 记录至 MMKV
            VMOSMMKV.addClipboard(ClipboardUtils.getText().toString())
            setClipboardUI()
        }
        mBinding.layMain.visibleOrGone(isMainUI)
        mBinding.llClipboard.visibleOrGone(isMainUI.not())
    }

    private fun setPermissionUI() {
        Log.d(TAG, "setPermissionUI")
        // Without an IBallHolder instance the whole permission panel is left unbound, with no
        // initial states and no listeners.
        val ball = IBallHolder.instance ?: return
        // 麦克风权限
        MicrophonePermissionSwitch(
            requireContext(),
            mBinding.microphoneButton,
            ball
        ) { isChecked, immediate ->
            changeStateSuccess(mBinding.microphoneButton, isChecked, immediate)
        }.bind()
        // 相机权限
        setCheckedListener(
            mBinding.cameraButton,
            "CAMERA_PERMISSION",
            "android.permission.CAMERA"
        )
        // 定位权限
        setCheckedListener(
            mBinding.locationSwitchButton,
            "LOCATION_PERMISSION",
            "android.permission.ACCESS_FINE_LOCATION"
        )
        // 传感器权限
        mBinding.gravitySensorButton.setCheckedNoEvent(
            VMOSMMKV.permission().getBoolean("SENSOR_PERMISSION", false)
        )
        // Sensor and vibrator switches only store a flag and report it. No Android runtime
        // permission is requested for them, unlike camera and location.
        mBinding.gravitySensorButton.setOnCheckedChangeListener { switchButton, isChecked ->
            VMOSMMKV.permission().putBoolean("SENSOR_PERMISSION", isChecked)
            Reporter.fire(
                REvent.ON_CLICK_RENDER_DRAWER_OP(
                    ball.currVm()?.padCode,
                    ball.currVm()?.getSupplierName(),
                    switchButton.transitionName,
                    "$isChecked",
                    ball.currVm()?.supplierType,
                    ball.currVm()?.equipmentId
                )
            )
        }

        // The shaker entry's visibility is set here, from onResume, and shows only for LingYi,
        // Baidu or Tencent pods.
        mBinding.layShaker.visibleOrGone(ball.currVm()?.isLingYiPod == true || ball.currVm()?.isBaiduPod == true || ball.currVm()?.isTencentPod == true)

        // 震动
        mBinding.vibratorView.visibleOrGone(ball.currVm()?.isByteDancePod == true || ball.currVm()?.isLocalStorage == true)
        // The vibrator row, label and switch share one condition: ByteDance pods or local storage.
        mBinding.tvVibrator.visibleOrGone(ball.currVm()?.isByteDancePod == true || ball.currVm()?.isLocalStorage == true)
        mBinding.vibratorSwitchButton.visibleOrGone(ball.currVm()?.isByteDancePod == true || ball.currVm()?.isLocalStorage == true)
        // setCheckedNoEvent restores the stored state without firing the listener, so restoring it
        // does not report an event.
        mBinding.vibratorSwitchButton.setCheckedNoEvent(
            VMOSMMKV.permission().getBoolean("VIBRATOR_PERMISSION", false)
        )
        mBinding.vibratorSwitchButton.setOnCheckedChangeListener { switchButton, isChecked ->
            VMOSMMKV.permission().putBoolean("VIBRATOR_PERMISSION", isChecked)
            Reporter.fire(
                REvent.ON_CLICK_RENDER_DRAWER_OP(
                    ball.currVm()?.padCode,
                    ball.currVm()?.getSupplierName(),
                    switchButton.transitionName,
                    "$isChecked",
                    ball.currVm()?.supplierType,
                    ball.currVm()?.equipmentId
                )
            )
        }
    }

    private fun setClipboardUI() {
        Log.d(TAG, "setClipboardUI")
        // The back arrow returns to the main layout. Because toggleMainOrClipboardUI(true) skips
        // the rebuild, the list is not refreshed on the way back.
        mBinding.ivBack2.click { toggleMainOrClipboardUI(true) }

        // 获取剪切板数据
        val clipDataList: List<String> = GsonUtils.fromJson(
            VMOSMMKV.Default.globalClipboard,
            object : TypeToken<List<String>>() {}.type
        )
        // The header shows the parsed entry count over a fixed 10. Nothing in this method limits
        // the list itself to 10 entries.
        mBinding.tvClip1.text = "剪切板(${clipDataList.size}/10)"
        // Each call creates a new adapter and replaces the delete listener, so only the latest
        // adapter is cleared by the delete button.
        ClipboardAdapter().apply {
            setEmptyView(CommonEmptyViewBinding.inflate(LayoutInflater.from(this@BallTab1Fragment.context)).root)
            mBinding.rvClip.adapter = this
            setNewInstance(clipDataList.toMutableList())
            mBinding.ivDelete.click {
                // Clearing writes an empty JSON array, so a later parse returns an empty list.
                VMOSMMKV.Default.globalClipboard = "[]"
                setNewInstance(ArrayList())
                mBinding.tvClip1.text = "剪切板(0/10)"
                ToastUtils.showShort("已全部清空")
            }
        }
    }

    /**
     * Binds a switch to a stored flag and to one Android runtime permission. The initial state
     * comes from permissionKey, defaulting to false.
     */
    private fun setCheckedListener(
        switchButton: SwitchButton,
        permissionKey: String,
        permission: String,
    ) {
        Log.d(
            TAG, "setCheckedListener: switchButton=$switchButton, "
                    + "permissionKey=$permissionKey, permission=$permission"
        )
        switchButton.setCheckedNoEvent(VMOSMMKV.permission().getBoolean(permissionKey, false))
        switchButton.setOnCheckedChangeListener { buttonView, isChecked ->
            Log.d(
                TAG, "setCheckedListener.onCheckedChange: buttonView=$buttonView, "
                        + "isChecked=$isChecked"
            )
            // Turning a switch on first shows an explanatory top popup for location, camera or
            // microphone; other permission strings get no popup. Then it asks XXPermissions for
            // the permission.
            if (isChecked) {
                // 打开自定义权限弹窗
                when (permission) {
                    "android.permission.ACCESS_FINE_LOCATION" -> TopNotificationPopup.show(
                        requireContext(),
                        R.string.permission_location,
                        R.string.permission_location_tip
                    )

                    "android.permission.CAMERA" -> TopNotificationPopup.show(
                        requireContext(),
                        R.string.permission_camera,
                        R.string.permission_camera_tip
                    )

                    "android.permission.RECORD_AUDIO" -> TopNotificationPopup.show(
                        requireContext(),
                        R.string.permission_microphone,
                        R.string.permission_microphone_tip
                    )
                }
                XXPermissions.with(requireContext())
                    .permission(permission)
                    .request(object : OnPermissionCallback {
                        /**
                         * 授权完某个权限的回调
                         */
                        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                            Log.d(TAG, "onGranted: permissions=$permissions, all=$all")
                            // The stored flag becomes true only if every requested permission was
                            // granted. A partial grant stores false and turns the switch back off.
                            VMOSMMKV.permission().putBoolean(permissionKey, all)
                            if (all.not()) {
                                switchButton.setCheckedNoEvent(false)
                            }
                        }

                        /**
                         * 拒绝某个权限的回调
                         */
                        override fun onDenied(
                            permissions: MutableList<String>,
                            never: Boolean
                        ) {
                            Log.d(TAG, "onDenied: permissions=$permissions, never=$never")
                            // Only a permanent denial turns the switch off, shows a toast and
                            // opens the app settings page. A non-permanent denial leaves the
                            // switch on and the stored flag unchanged.
                            if (never) {
                                switchButton.setCheckedNoEvent(false)
                                // 被永久拒绝授权了，请手动授予权限
                                ToastUtils.showLong(R.string.permission_denied_manual)
                                // 跳转到应用设置界面
                                PermissionUtils.launchAppDetailsSettings()
                            }
                        }
                    })
            } else {
                // Turning a switch off only clears the stored flag. It does not revoke the system
                // permission.
                VMOSMMKV.permission().putBoolean(permissionKey, false)
            }
            // Called as soon as the request is issued, before either permission callback runs. The
            // success toast and the report therefore reflect the switch position, not the grant
            // result.
            changeStateSuccess(switchButton, isChecked)
        }
    }

    private fun changeStateSuccess(
        switchButton: SwitchButton,
        isChecked: Boolean,
        immediate: Boolean = false,
    ) {
        Log.d(
            TAG, "changeStateSuccess: switchButton=$switchButton, " +
                    "isChecked=$isChecked"
        )
        // immediate is true only on the microphone path. That path shows an "updated" toast, and
        // every other switch says the change applies after reconnecting.
        if (immediate) {
            ToastUtils.showShort("麦克风设置已更新")
        } else {
            ToastUtils.showShort("切换成功，重新连接后生效")
        }
        Reporter.fire(
            REvent.ON_CLICK_RENDER_DRAWER_OP(
                IBallHolder.instance?.currVm()?.padCode,
                iBall?.currVm()?.getSupplierName(),
                switchButton.transitionName,
                "$isChecked",
                iBall?.currVm()?.supplierType,
                iBall?.currVm()?.equipmentId
            )
        )
    }

    /**
     * The panels are rebuilt first and then hidden behind the main layout. Passing true means
     * neither toggle stores the clipboard or rebuilds the list again.
     */
    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()
        setPermissionUI()
        toggleMainOrPermissionUI(true)
        setClipboardUI()
        toggleMainOrClipboardUI(true)
    }
}
