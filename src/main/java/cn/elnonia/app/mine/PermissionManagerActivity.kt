/*
 * Shows a screen of switches for microphone, camera, location, Wi-Fi, gravity sensor, vibration,
 * local input and clipboard sharing, and keeps each switch in step with a boolean flag in
 * VMOSMMKV. setUp wires the title bar and then calls initCheckStatus, which registers every
 * listener first and then restores each switch from its stored flag without firing the listeners.
 * Switches tied to runtime permissions go through setPermission or, for Wi-Fi,
 * requestWifiRelatedPermissions; both ask XXPermissions and write the flag from the result.
 * onResume then clears the microphone, camera, location and Wi-Fi flags and switches whose
 * permission the system no longer reports as granted.
 */
package cn.elnonia.app.mine

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityPermissionManagerBinding
import cn.elnonia.app.dialog.TopNotificationPopup
import cn.elnonia.app.helper.VMOSMMKV

import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.kyleduo.switchbutton.SwitchButton
import com.britenia.ability.base.SafeClickListener
import com.britenia.baseview.BaseCompatActivity

class PermissionManagerActivity : BaseCompatActivity<ActivityPermissionManagerBinding>() {

    companion object {
        /** 权限管理 **/
        fun startPermissionManagerActivity(context: Context) {
            context.startActivity(Intent(context, PermissionManagerActivity::class.java))
        }

        /**
         * 设置权限的公共方法
         * @param context 上下文，用于请求权限
         * @param button SwitchButton实例
         * @param permissionKey 权限MMKV中的key
         * @param permission 要请求的权限
         */
        fun setPermission(
            context: Context,
            button: SwitchButton,
            permissionKey: String,
            permission: String
        ) {
            // The switch has already moved when this runs, so isChecked is the new state: on means
            // request the permission, off means only store false.
            if (button.isChecked) {
                XXPermissions.with(context)
                    .permission(permission)
                    .request(object : OnPermissionCallback {
                        // True is stored only when allGranted is set; every caller here passes a
                        // single permission, so this is the plain grant path.
                        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                            if (allGranted) {
                                VMOSMMKV.permission().putBoolean(permissionKey, true)

                            }
                        }

                        // A refusal stores false and turns the switch off through isChecked rather
                        // than setCheckedNoEvent, so the switch's checked-change listener runs
                        // once more with isChecked false and ends in the else branch below.
                        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                            VMOSMMKV.permission().putBoolean(permissionKey, false)
                            button.isChecked = false
                        }
                    })
            } else {
                // 关闭开关
                button.isChecked = false
                VMOSMMKV.permission().putBoolean(permissionKey, false)
            }
        }
    }

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityPermissionManagerBinding {
        return ActivityPermissionManagerBinding.inflate(LayoutInflater.from(this@PermissionManagerActivity))
    }

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.permissionManager.titleText.text =
            this@PermissionManagerActivity.getString(R.string.permission_manager)
        mBinding.permissionManager.iconBackIcon.setOnClickListener {
            finish()
        }
        initCheckStatus()
    }

    /**
     * Listeners are registered before the restore at the end, and the restore uses
     * setCheckedNoEvent, so loading saved flags shows no popup and starts no permission request.
     */
    private fun initCheckStatus() {
        mBinding.microphoneButton.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // The explanatory popup appears only when switching on, and setPermission is
                // called right after show returns.
                TopNotificationPopup.show(
                    this@PermissionManagerActivity,
                    R.string.permission_microphone,
                    R.string.permission_microphone_tip
                )
            }

            // Called for both directions; setPermission reads the switch itself to decide whether
            // to request or just clear the flag.
            setPermission(
                this@PermissionManagerActivity,
                mBinding.microphoneButton,
                "MICRO_PHONE",
                "android.permission.RECORD_AUDIO"
            )
        }
        mBinding.cameraButton.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                TopNotificationPopup.show(
                    this@PermissionManagerActivity,
                    R.string.permission_camera,
                    R.string.permission_camera_tip
                )
            }
            setPermission(
                this@PermissionManagerActivity,
                mBinding.cameraButton,
                "CAMERA_PERMISSION",
                "android.permission.CAMERA"
            )
        }
        // Local input and clipboard sharing need no runtime permission, so the switch value goes
        // straight into VMOSMMKV.Default rather than the permission store.
        mBinding.localInputButton.setOnCheckedChangeListener { buttonView, isChecked ->
            VMOSMMKV.Default.isLocalInputEnable = isChecked
        }
        mBinding.userLocalCopyButton.setOnCheckedChangeListener { buttonView, isChecked ->
            VMOSMMKV.Default.isClipboardToCVM = isChecked
        }
        mBinding.locationSwitchButton.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                TopNotificationPopup.show(
                    this@PermissionManagerActivity,
                    R.string.permission_location,
                    R.string.permission_location_tip
                )
            }
            setPermission(
                this@PermissionManagerActivity,
                mBinding.locationSwitchButton,
                "LOCATION_PERMISSION",
                "android.permission.ACCESS_FINE_LOCATION"
            )
        }
        // Sensor and vibration have no system request; they use a click listener and store
        // whatever isChecked holds when the click is handled.
        mBinding.gravitySensorButton.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                VMOSMMKV.permission()
                    .putBoolean("SENSOR_PERMISSION", mBinding.gravitySensorButton.isChecked)
            }
        })
        mBinding.vibratorSwitchButton.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                VMOSMMKV.permission().putBoolean(
                    "VIBRATOR_PERMISSION",
                    mBinding.vibratorSwitchButton.isChecked
                )
            }
        })
        // Unlike the other permission switches, Wi-Fi asks for a list of location permissions
        // through requestWifiRelatedPermissions instead of setPermission.
        mBinding.wifiButton.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                TopNotificationPopup.show(
                    this@PermissionManagerActivity,
                    R.string.permission_wifi,
                    R.string.permission_wifi_tip
                )
                // On rejection the switch is reset with setCheckedNoEvent so this listener does
                // not run again, then a toast and the app's system settings page are shown; coming
                // back from there passes through onResume.
                requestWifiRelatedPermissions(
                    onComplete = {
                        VMOSMMKV.permission().putBoolean("ACCESS_WIFI_PERMISSION", true)
                    },
                    onReject = {
                        mBinding.wifiButton.setCheckedNoEvent(false)
                        VMOSMMKV.permission().putBoolean("ACCESS_WIFI_PERMISSION", false)
                        ToastUtils.showLong(R.string.permission_denied_manual)
                        PermissionUtils.launchAppDetailsSettings()
                    }
                )
            } else {
                // 直接关闭
                mBinding.wifiButton.isChecked = false
                // isChecked is already false here, so setting it again raises no new callback;
                // only the flag write has effect.
                VMOSMMKV.permission().putBoolean("ACCESS_WIFI_PERMISSION", false)

            }
        }


        // Missing keys read as false, so on first launch each of these six switches starts off.
        val microphone = VMOSMMKV.permission().getBoolean("MICRO_PHONE", false)
        val camera = VMOSMMKV.permission().getBoolean("CAMERA_PERMISSION", false)
        val switchStatus = VMOSMMKV.permission().getBoolean("SENSOR_PERMISSION", false)
        val locationSwitch = VMOSMMKV.permission().getBoolean("LOCATION_PERMISSION", false)
        val vibratorSwitch = VMOSMMKV.permission().getBoolean("VIBRATOR_PERMISSION", false)
        val wifiPermission = VMOSMMKV.permission().getBoolean("ACCESS_WIFI_PERMISSION", false)
        mBinding.microphoneButton.setCheckedNoEvent(microphone)
        mBinding.cameraButton.setCheckedNoEvent(camera)
        mBinding.gravitySensorButton.setCheckedNoEvent(switchStatus)
        mBinding.locationSwitchButton.setCheckedNoEvent(locationSwitch)
        mBinding.vibratorSwitchButton.setCheckedNoEvent(vibratorSwitch)
        mBinding.wifiButton.setCheckedNoEvent(wifiPermission)
        mBinding.localInputButton.setCheckedNoEvent(VMOSMMKV.Default.isLocalInputEnable)
        mBinding.userLocalCopyButton.setCheckedNoEvent(
            VMOSMMKV.Default.isClipboardToCVM,
        )
    }

    /**
     * 在onResume时更新权限状态
     * 应用从系统设置返回时会调用
     */
    override fun onResume() {
        // Reconciles with the system when returning from settings. It only ever clears flags and
        // switches, so a grant made in settings does not turn a switch on. The Wi-Fi switch is
        // tested here against fine location, which turning it on requests along with the other
        // location permissions.
        super.onResume()

        // 检查录音权限
        if (!XXPermissions.isGranted(this, "android.permission.RECORD_AUDIO")) {
            mBinding.microphoneButton.setCheckedNoEvent(false)
            VMOSMMKV.permission().putBoolean("MICRO_PHONE", false)
        }

        // 检查相机权限
        if (!XXPermissions.isGranted(this, "android.permission.CAMERA")) {
            mBinding.cameraButton.setCheckedNoEvent(false)
            VMOSMMKV.permission().putBoolean("CAMERA_PERMISSION", false)
        }

        // 检查位置权限
        if (!XXPermissions.isGranted(this, "android.permission.ACCESS_FINE_LOCATION")) {
            mBinding.locationSwitchButton.setCheckedNoEvent(false)
            VMOSMMKV.permission().putBoolean("LOCATION_PERMISSION", false)
        }

        // 检查WiFi权限
        if (!XXPermissions.isGranted(this, "android.permission.ACCESS_FINE_LOCATION")) {
            mBinding.wifiButton.setCheckedNoEvent(false)
            VMOSMMKV.permission().putBoolean("ACCESS_WIFI_PERMISSION", false)
        }
    }

    /**
     * Fine and coarse location are always requested, and background location is added from API 29
     * on; a device on API 29 therefore asks for three permissions and an older one for two.
     */
    private fun requestWifiRelatedPermissions(onComplete: () -> Unit, onReject: () -> Unit) {
        val permissions = mutableListOf<String>().apply {
            add("android.permission.ACCESS_FINE_LOCATION")
            add("android.permission.ACCESS_COARSE_LOCATION")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                add("android.permission.ACCESS_BACKGROUND_LOCATION")
            }
        }

        // The status write runs before onComplete or onReject, so the Wi-Fi flag those callbacks
        // store replaces the value updatePermissionStatus just computed.
        requestLocationPermissions(permissions) {
            // 将权限授权结果保存到mmkv
            updatePermissionStatus()

            if (it) {
                onComplete()
            } else {
                onReject()
            }
        }
    }

    /**
     * Reports true at once for an empty list or when everything is already granted, and otherwise
     * requests only the missing ones; with fine and coarse already granted on API 29, only
     * background location is requested.
     */
    private fun requestLocationPermissions(permissions: List<String>, onResult: (Boolean) -> Unit) {
        if (permissions.isEmpty()) {
            onResult(true)
            return
        }

        // 检查哪些权限需要请求（未授予的权限）
        val permissionsToRequest = permissions.filter { permission ->
            !XXPermissions.isGranted(this, permission)
        }

        if (permissionsToRequest.isNotEmpty()) {
            XXPermissions.with(this)
                .permission(permissionsToRequest.toTypedArray())
                .request(object : OnPermissionCallback {
                    // onResult(true) is sent only when all is true; a refusal reaches onResult
                    // through onDenied.
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        if (all) {
                            onResult(true)
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        onResult(false)
                    }
                })
        } else {
            // 所有权限都已授予，直接回调
            onResult(true)
        }
    }

    /**
     * 更新权限状态到MMKV
     */
    private fun updatePermissionStatus() {
        // 检查位置权限
        val hasLocationPermission = XXPermissions.isGranted(this, "android.permission.ACCESS_FINE_LOCATION")
        // LOCATION_PERMISSION follows fine location alone, so a coarse-only grant stores false.
        VMOSMMKV.permission().putBoolean("LOCATION_PERMISSION", hasLocationPermission)

        // 检查后台定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val hasBackgroundLocation =
                XXPermissions.isGranted(this, "android.permission.ACCESS_BACKGROUND_LOCATION")
            // The background flag is written only on API 29 and above; on older devices it keeps
            // whatever value it held before.
            VMOSMMKV.permission()
                .putBoolean("ACCESS_BACKGROUND_LOCATION_PERMISSION", hasBackgroundLocation)
        }

        // 检查WiFi权限
        val hasWifiPermission = hasLocationPermission &&
                XXPermissions.isGranted(this, "android.permission.ACCESS_WIFI_STATE")
        // The Wi-Fi flag needs both fine location and ACCESS_WIFI_STATE granted; with fine
        // location granted but Wi-Fi state not reported as granted, false is stored.
        VMOSMMKV.permission().putBoolean("ACCESS_WIFI_PERMISSION", hasWifiPermission)
    }
}
