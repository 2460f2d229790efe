/*
 * Builds the bottom popup opened from the floating ball: a tab strip, a ViewPager2 with three
 * fragment pages, a permission panel of switches and an audio button, all sized to the full screen
 * width. onCreate binds the layout, reads the current VM through IBallHolder, then wires the audio
 * button, the permission switches, the pager and the tabs. Tab clicks either change the pager
 * page, swap the pager for the permission panel, or dismiss and open the customer screen, and each
 * click fires a report event. Page 0 is sized to its measured content, capped by getMaxHeight;
 * other pages and the permission panel use a fixed percentage of the screen height. Switch states
 * live under keys in VMOSMMKV.permission(), and camera and location only store true after the
 * runtime request succeeds.
 */
package cn.elnonia.app.activity.ball

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import cn.elnonia.app.R
import cn.elnonia.app.databinding.DialogFloatBallMainBinding
import cn.elnonia.app.dialog.TopNotificationPopup
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.kyleduo.switchbutton.SwitchButton
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import com.tencent.mars.xlog.Log
import com.britenia.baseview.InsetAwareBottomPopupView

class BallPopup(context: Context) : InsetAwareBottomPopupView(context) {
    private lateinit var mBinding: DialogFloatBallMainBinding

    val TAG = "BallPopup"

    /**
     * The base class inflates this layout into popupImplView, which onCreate then binds.
     */
    override fun getImplLayoutId(): Int {
        Log.d(TAG, "getImplLayoutId")
        return R.layout.dialog_float_ball_main
    }

    override fun getPopupWidth(): Int {
        return ScreenUtils.getScreenWidth()
    }

    override fun onCreate() {
        Log.d(TAG, "onCreate")
        super.onCreate()
        // mBinding is lateinit, so any helper below that runs before this line throws
        // UninitializedPropertyAccessException.
        mBinding = DialogFloatBallMainBinding.bind(popupImplView)
        // Captured once. The audio handler reports this snapshot, while the tab and switch
        // handlers call IBallHolder again on every event.
        val mCurrVm = IBallHolder.instance?.currVm()
        // Clips the popup's children to the root's outline, so content cannot draw past the
        // background shape.
        mBinding.root.setClipToOutline(true)
        mBinding.tvName?.text = mCurrVm?.padName
        mBinding.tvId?.text = StringUtils.getString(R.string.commons_id_prefix, mCurrVm?.subCode)
        //音频状态
        mBinding.btnAudio?.apply {
            // Selected means media and unselected means mute. The first value comes from the
            // stored podAudioEnable flag, and each click flips it, relabels the button, reports
            // the new value and passes it to toggleAudio.
            isSelected = VMOSMMKV.Default.podAudioEnable
            text = this@BallPopup.context.getString(if (isSelected) R.string.media else R.string.mute)
            click {
                it.isSelected = !it.isSelected
                text = this@BallPopup.context.getString(if (it.isSelected) R.string.media else R.string.mute)
                Reporter.fire(
                    REvent.ON_CLICK_FLOAT_BALL_AUDIO(
                        mCurrVm?.padCode,
                        mCurrVm?.supplierType,
                        it.isSelected,
                        mCurrVm?.supplierType,
                        mCurrVm?.equipmentId
                    )
                )
                IBallHolder.instance?.toggleAudio(it.isSelected)
            }
        }

        //权限相关
        setPermissionUI()

        //创建各Tab对应的Fragment
        val fragments = mutableListOf<Fragment>(
            BallTab1Fragment.newInstance(),
            BallTab2Fragment.newInstance(),
            BallTab3Fragment.newInstance(),
        )
        mBinding.viewPager.apply {
            // The cast requires the host activity to be a FragmentActivity; otherwise it throws
            // ClassCastException when the popup is created.
            adapter = object : FragmentStateAdapter(activity as FragmentActivity) {
                override fun getItemCount(): Int {
                    Log.d(TAG, "FragmentStateAdapter.getItemCount: return ${fragments.size}")
                    return fragments.size
                }

                override fun createFragment(position: Int): Fragment {
                    Log.d(TAG, "FragmentStateAdapter.createFragment: position=$position")
                    // Any position outside the list falls back to the first fragment, so the
                    // adapter never returns null. A new instance is created on every call and
                    // kept in the list for height updates.
                    val fragment = when (position) {
                        1 -> BallTab2Fragment.newInstance()
                        2 -> BallTab3Fragment.newInstance()
                        else -> BallTab1Fragment.newInstance()
                    }
                    // Overwriting the slot makes updateViewPagerHeight read the fragment the pager
                    // actually shows. The instances built above only hold the slots until the
                    // adapter creates each page.
                    if (position in fragments.indices) fragments[position] = fragment
                    return fragment
                }
            }
            // Swiping is off, so pages change only through the tab clicks below.
            // offscreenPageLimit 1 keeps the neighbouring page created.
            isUserInputEnabled = false
            offscreenPageLimit = 1
        }

        //Tab切换
        val tabs = mBinding.layTabs.children.toList()
        tabs.forEach { btnTab ->
            btnTab.click {
                // A click on the tab that is already selected does nothing. Otherwise it becomes
                // the only selected tab, even the customer tab that leaves the popup.
                if (!btnTab.isSelected) {
                    //防抖
                    btnTab.isSelected = true
                    tabs.minus(btnTab).forEach {
                        it.isSelected = false
                    }
                    // Despite the name, this is the holder, not the VM; currVm() is called on it
                    // at each use.
                    val mCurrVm = IBallHolder.instance
                    //切换Fragment
                    when (btnTab.transitionName) {
                        "vm_setting" -> {
                            togglePermissionUI(false)
                            mBinding.viewPager.setCurrentItem(1, false)
                            requestViewPagerHeightUpdate(fragments)
                        }

                        "vm_customer" -> {
                            // The popup is dismissed through the holder's listener before the
                            // customer activity starts.
                            mCurrVm?.dismissListener?.invoke()
                            VmosHelper.startCustomerActivity(context)
                            Reporter.fire(
                                REvent.ON_CLICK_FLOAT_BALL_CUSTOMER(
                                    mCurrVm?.currVm()?.padCode,
                                    mCurrVm?.currVm()?.getSupplierName(),
                                    mCurrVm?.currVm()?.supplierType,
                                    mCurrVm?.currVm()?.equipmentId
                                )
                            )
                        }

                        "vm_manage" -> {
                            togglePermissionUI(false)
                            mBinding.viewPager.setCurrentItem(0, false)
                            requestViewPagerHeightUpdate(fragments)
                        }

                        "vm_list" -> {
                            togglePermissionUI(false)
                            mBinding.viewPager.setCurrentItem(2, false)
                            requestViewPagerHeightUpdate(fragments)
                        }

                        "vm_permission" -> {
                            togglePermissionUI(true)
                        }
                    }
                    // Fired for every tab change, including the permission and customer tabs, with
                    // the tab's transitionName as the tab id.
                    Reporter.fire(
                        REvent.ON_CLICK_FLOAT_BALL_TAB(
                            mCurrVm?.currVm()?.padCode,
                            mCurrVm?.currVm()?.getSupplierName(),
                            btnTab.transitionName,
                            mCurrVm?.currVm()?.supplierType,
                            mCurrVm?.currVm()?.equipmentId
                        )
                    )
                }
            }
        }
        // Runs once at creation. Tabs are not re-evaluated if the VM's authorization changes while
        // the popup is open.
        updateAuthorizedTabState()

        //默认选中第一个Tab
        tabs.firstOrNull()?.isSelected = true
        //默认选中第一个Fragment
        mBinding.viewPager.setCurrentItem(0, false)
        // Every page change, including the programmatic setCurrentItem calls from tab clicks,
        // recomputes the pager height.
        mBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                requestViewPagerHeightUpdate(fragments)
            }
        })
        // The first tab and page 0 are selected directly rather than through a click. So no report
        // fires, and this call is what sizes the first page.
        requestViewPagerHeightUpdate(fragments)
    }

    /**
     * The first post runs after the current layout pass. The call 80 ms later gives another try
     * when the fragment view did not exist yet or had not been laid out, since
     * updateViewPagerHeight simply returns in those cases.
     */
    private fun requestViewPagerHeightUpdate(fragments: List<Fragment>) {
        mBinding.viewPager.post { updateViewPagerHeight(fragments) }
        mBinding.viewPager.postDelayed({ updateViewPagerHeight(fragments) }, 80)
    }

    private fun updateViewPagerHeight(fragments: List<Fragment>) {
        // Only page 0 follows its content height. Any other page gets the same fixed height as the
        // permission panel.
        if (mBinding.viewPager.currentItem != 0) {
            applyFixedPopupHeight()
            return
        }

        val fragment = fragments.getOrNull(mBinding.viewPager.currentItem) ?: return
        val fragmentView = fragment.view ?: return
        // Measures lay_main_content if the fragment has it, then lay_main, and otherwise the whole
        // fragment view.
        val contentView = fragmentView.findViewById<View>(R.id.lay_main_content)
            ?: fragmentView.findViewById(R.id.lay_main)
            ?: fragmentView

        // Before the first layout the pager width is 0. The fallback is then screen width minus
        // the tab strip width, e.g. 1080 − 200 = 880, or the full screen width if that is not
        // positive.
        val availableWidth = mBinding.viewPager.width.takeIf { it > 0 }
            ?: (ScreenUtils.getScreenWidth() - mBinding.layTabs.width).takeIf { it > 0 }
            ?: ScreenUtils.getScreenWidth()

        // Exact width with unspecified height gives the content's natural height, unlimited by the
        // pager's current size.
        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        // A zero height means nothing is laid out yet, so the previous sizes stay until the
        // delayed retry.
        val measuredContentHeight = contentView.measuredHeight.takeIf { it > 0 } ?: return
        // Example: maxHeight 1680 and chrome 200 allow 1480 px of content. Content measuring 900
        // keeps 900, and 2000 is cut to 1480. When the cap works out to 0, the measured height is
        // used uncapped.
        val maxPopupHeight = (maxHeight - getVerticalChromeHeight()).coerceAtLeast(0)
        val maxContentHeight = maxPopupHeight.takeIf { it > 0 } ?: measuredContentHeight
        val targetContentHeight = measuredContentHeight.coerceAtMost(maxContentHeight)

        // The root wraps its content, so the popup shrinks or grows with the pager height set
        // next.
        setRootHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        setViewPagerHeight(targetContentHeight)
    }

    /**
     * Example: a 1500 px fixed height with 162 px of chrome gives the pager 1338 px. A remainder
     * of 0 turns into WRAP_CONTENT in setViewPagerHeight.
     */
    private fun applyFixedPopupHeight() {
        val popupHeight = getFixedPopupHeight()
        setRootHeight(popupHeight)
        setViewPagerHeight((popupHeight - getVerticalChromeHeight()).coerceAtLeast(0))
    }

    private fun setRootHeight(height: Int) {
        val lp = mBinding.root.layoutParams
        // Skipping an unchanged value avoids reassigning layoutParams, since reassigning requests
        // a new layout on every height pass.
        if (lp.height == height) return
        lp.height = height
        mBinding.root.layoutParams = lp
    }

    private fun setViewPagerHeight(height: Int) {
        val lp = mBinding.viewPager.layoutParams
        // Any height of 0 or less turns into WRAP_CONTENT rather than a zero-height pager.
        val targetHeight = if (height > 0) height else ViewGroup.LayoutParams.WRAP_CONTENT
        if (lp.height == targetHeight) return
        lp.height = targetHeight
        mBinding.viewPager.layoutParams = lp
    }

    /**
     * Landscape counts no chrome. In portrait it adds the tab strip's and divider's measured
     * heights to the pager's top offset, e.g. 120 + 2 + 40 = 162. Those values are 0 until the
     * views have been measured and laid out.
     */
    private fun getVerticalChromeHeight(): Int {
        if (!ScreenUtils.isPortrait()) return 0
        val tabsHeight = mBinding.layTabs.measuredHeight
        val dividerHeight = mBinding.vTabTopDivider?.measuredHeight ?: 0
        return tabsHeight + dividerHeight + mBinding.viewPager.top
    }

    /**
     * UI toggle
     */
    private fun togglePermissionUI(showPermission: Boolean) {
        Log.d(
            TAG,
            "togglePermissionUI: showPermission=${showPermission}"
        )
        // The permission panel and the pager are shown one at a time, and the divider follows the
        // pager.
        mBinding.llPermission.visibleOrGone(showPermission)
        mBinding.viewPager.visibleOrGone(!showPermission)
        mBinding.vTabTopDivider?.visibleOrGone(!showPermission)
        // Only showing the panel resizes here, posted so it runs after the visibility change. When
        // hiding it, the callers follow with requestViewPagerHeightUpdate.
        if (showPermission) {
            mBinding.root.post { applyFixedPopupHeight() }
        }
    }

    /**
     * 权限相关操作，开关，弹框，页面跳转，
     */
    private fun setPermissionUI() {
        Log.d(
            TAG,
            "setPermissionUI"
        )
        // The microphone switch is handled by MicrophonePermissionSwitch. Its callback passes
        // isOnline on as the immediate flag, which picks the toast text in changeStateSuccess.
        val mCurrVm = IBallHolder.instance
        //麦克风
        MicrophonePermissionSwitch(context, mBinding.microphoneButton, mCurrVm) { b, isOnline ->
            changeStateSuccess(mBinding.microphoneButton, b, isOnline)
        }.bind()

        //相机
        setCheckedListener(
            mBinding.cameraButton,
            "CAMERA_PERMISSION",
            "android.permission.CAMERA"
        )
        //位置
        setCheckedListener(
            mBinding.locationSwitchButton,
            "LOCATION_PERMISSION",
            "android.permission.ACCESS_FINE_LOCATION"
        )

        //重力感应
        mBinding.gravitySensorButton.apply {
            // setCheckedNoEvent restores the stored value without firing the listener, so opening
            // the popup neither writes nor reports. This switch only stores the flag and reports;
            // no runtime permission is requested.
            setCheckedNoEvent(VMOSMMKV.permission().getBoolean("SENSOR_PERMISSION", false))
            setOnCheckedChangeListener { buttonView, isChecked ->
                VMOSMMKV.permission().putBoolean("SENSOR_PERMISSION", isChecked)
                Reporter.fire(
                    REvent.ON_CLICK_RENDER_DRAWER_OP(
                        mCurrVm?.currVm()?.padCode,
                        mCurrVm?.currVm()?.getSupplierName(),
                        buttonView.transitionName,
                        isChecked.toString(),
                        mCurrVm?.currVm()?.supplierType,
                        mCurrVm?.currVm()?.equipmentId
                    )
                )
            }
        }

        //震动
        val showVibrator = mCurrVm?.currVm()?.isGalnoLix == true
                || mCurrVm?.currVm()?.isByteDancePod == true
                || mCurrVm?.currVm()?.isLocalStorage == true
        // The vibrator row is shown when any one of the three VM flags is true. The switch
        // listener is attached either way.
        mBinding.vibratorView.visibleOrGone(showVibrator)
        mBinding.tvVibrator.visibleOrGone(showVibrator)
        mBinding.vibratorSwitchButton.visibleOrGone(showVibrator)
        mBinding.vibratorSwitchButton.apply {
            // Same pattern as the gravity switch: a stored flag restored silently, then written
            // and reported on each change.
            setCheckedNoEvent(VMOSMMKV.permission().getBoolean("VIBRATOR_PERMISSION", false))
            setOnCheckedChangeListener { buttonView, isChecked ->
                VMOSMMKV.permission().putBoolean("VIBRATOR_PERMISSION", isChecked)
                Reporter.fire(
                    REvent.ON_CLICK_RENDER_DRAWER_OP(
                        mCurrVm?.currVm()?.padCode,
                        mCurrVm?.currVm()?.getSupplierName(),
                        buttonView.transitionName,
                        isChecked.toString(),
                        mCurrVm?.currVm()?.supplierType,
                        mCurrVm?.currVm()?.equipmentId
                    )
                )
            }
        }
    }

    /**
     * 相机，位置请求权限的代码
     */
    private fun setCheckedListener(
        switchButton: SwitchButton,
        permissionKey: String,
        permission: String
    ) {
        Log.d(
            TAG,
            "setCheckedListener: switchButton=${switchButton}, permissionKey=${permissionKey}, permission=${permission}"
        )
        // Restores the last stored result without triggering the request flow below.
        switchButton.setCheckedNoEvent(VMOSMMKV.permission().getBoolean(permissionKey, false))
        switchButton.setOnCheckedChangeListener { buttonView, isChecked ->
            Log.d(
                TAG,
                "setCheckedListener.onCheckedChange: buttonView=${buttonView}, isChecked=${isChecked}"
            )
            // Turning a switch on first shows the explanation banner matching the permission
            // string, then asks the system. The stored key is written only from the request
            // callbacks.
            if (isChecked) {
                when (permission) {
                    "android.permission.ACCESS_FINE_LOCATION" -> {
                        TopNotificationPopup.show(
                            context,
                            R.string.permission_location,
                            R.string.permission_location_tip
                        )
                    }

                    "android.permission.CAMERA" -> {
                        TopNotificationPopup.show(
                            context,
                            R.string.permission_camera,
                            R.string.permission_camera_tip
                        )
                    }

                    "android.permission.RECORD_AUDIO" -> {
                        TopNotificationPopup.show(
                            context,
                            R.string.permission_microphone,
                            R.string.permission_microphone_tip
                        )
                    }
                }
                XXPermissions.with(context)
                    .permission(permission)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(
                            permissions: MutableList<String>,
                            all: Boolean
                        ) {
                            Log.d(
                                TAG,
                                "onGranted: permissions=${permissions}, all=${all}"
                            )
                            // For a single permission, all is true when it is granted. On a
                            // partial grant the switch is reset silently, with no toast or report.
                            VMOSMMKV.permission().putBoolean(permissionKey, all)
                            if (!all) {
                                switchButton.setCheckedNoEvent(false)
                            } else {
                                // immediate is false here, so the toast says the switch took
                                // effect and applies after reconnecting.
                                changeStateSuccess(switchButton, true)
                            }
                        }

                        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                            Log.d(
                                TAG,
                                "onDenied: permissions=${permissions}, never=${never}"
                            )
                            // Any denial resets the switch and stores false. Only a permanent
                            // denial opens app settings.
                            VMOSMMKV.permission().putBoolean(permissionKey, false)
                            switchButton.setCheckedNoEvent(false)
                            if (never) {
                                ToastUtils.showLong(R.string.permission_denied_manual)
                                PermissionUtils.launchAppDetailsSettings()
                            }
                        }
                    })
            } else {
                // Turning a switch off only clears the stored flag and reports it. The system
                // permission granted earlier is left as it is.
                VMOSMMKV.permission().putBoolean(permissionKey, false)
                changeStateSuccess(switchButton, false)
            }
        }
    }


    /**
     * Shared by every permission switch. It shows a toast, then reports the switch's
     * transitionName as the operation id with the new state as a string.
     */
    private fun changeStateSuccess(
        switchButton: SwitchButton,
        isChecked: Boolean,
        immediate: Boolean = false
    ) {
        Log.d(
            TAG,
            "changeStateSuccess: switchButton=${switchButton}, isChecked=${isChecked}"
        )
        // The first text is used only when immediate is true, which happens only through the
        // microphone callback.
        ToastUtils.showShort(if (immediate) "麦克风设置已更新" else "切换成功，重新连接后生效")
        val mCurrVm = IBallHolder.instance?.currVm()
        Reporter.fire(
            REvent.ON_CLICK_RENDER_DRAWER_OP(
                mCurrVm?.padCode,
                mCurrVm?.getSupplierName(),
                switchButton.transitionName,
                isChecked.toString(),
                mCurrVm?.supplierType,
                mCurrVm?.equipmentId
            )
        )
    }

    /**
     * When the current VM is authorized, the setting, permission and customer tabs are disabled
     * and dimmed to 45% alpha. With no VM, or an unauthorized one, every tab stays enabled at full
     * alpha.
     */
    private fun updateAuthorizedTabState() {
        val isAuthorized = IBallHolder.instance?.currVm()?.isAuthorized == true
        val lockedTabs = setOf("vm_setting", "vm_permission", "vm_customer")
        mBinding.layTabs.children.toList().forEach { tab ->
            val locked = isAuthorized && tab.transitionName in lockedTabs
            tab.isEnabled = !locked
            tab.alpha = if (locked) 0.45f else 1f
        }
    }

    /**
     * A percentage of the screen height from integer resources. For example, 70 on a 2400 px
     * screen gives 1680 px. It also caps page 0's content height.
     */
    override fun getMaxHeight(): Int {
        val ratio = if (ScreenUtils.isPortrait()) {
            context.resources.getInteger(R.integer.float_ball_bottom_sheet_max_height_percent_portrait)
        } else {
            context.resources.getInteger(R.integer.float_ball_bottom_sheet_height_percent_landscape)
        }
        return (ScreenUtils.getScreenHeight() * ratio / 100f).toInt()
    }

    /**
     * Landscape reads the same resource as getMaxHeight, so there the fixed height equals the
     * maximum height. Portrait uses its own percentage.
     */
    private fun getFixedPopupHeight(): Int {
        val ratio = if (ScreenUtils.isPortrait()) {
            context.resources.getInteger(R.integer.float_ball_bottom_sheet_height_percent_portrait)
        } else {
            context.resources.getInteger(R.integer.float_ball_bottom_sheet_height_percent_landscape)
        }
        return (ScreenUtils.getScreenHeight() * ratio / 100f).toInt()
    }

    /**
     * No height is given here; the popup's height comes from setRootHeight and setViewPagerHeight
     * instead.
     */
    override fun getPopupHeight(): Int {
        return 0
    }

}
