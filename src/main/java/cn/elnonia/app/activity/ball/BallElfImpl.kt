/*
 * Turns taps on a floating control ball into actions on the cloud phone that GalnoLixEngine
 * streams: audio, microphone, render mode, stream quality, paste, screenshots, local keyboard,
 * reboot and exit. Most actions first send a report built from currVm(), then call the engine and,
 * for audio, fullscreen and quality, save the choice in VMOSMMKV. Several actions then call
 * dismissListener. Previous and next walk vmList in a circle and skip devices that canSwitchTo
 * rejects. The chosen device goes to toggleVm, which stops the current stream and passes the
 * switch on to the shared toggleVmCommon path.
 */
package cn.elnonia.app.activity.ball

import android.content.Context

import cn.elnonia.app.R
import cn.elnonia.app.activity.CvmGalnoLixActivity
import cn.elnonia.app.cloudspace.CloudSpaceActivity
import cn.elnonia.app.constant.CommonConstant
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter

import com.belbelio.armcloudsdk.GalnoLixEngine
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.ex.isPayMonthly
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.utils.ResUtil

import kotlinx.coroutines.CoroutineScope

/**
 * vmList is the ring that previous() and next() walk; it is read afresh on every step, so
 * replacing it changes later switches. dismissListener is called after changeQuality, both
 * screenshot actions, upload and reboot, and can be null.
 */
class BallElfImpl(
    override var vmList: ArrayList<CloudVM>,
    override var dismissListener: (() -> Unit)?,
    override var onRttChanged: ((Int, Int) -> Unit)?,
    override var onToggleNavBar: ((Boolean) -> Unit)?,
    override var onToggleFullscreen: ((Boolean) -> Unit)?,
    override var onAudioInjectionStateChanged: ((Boolean) -> Unit)?,
    override var onLocalInputEnable: ((Boolean) -> Unit)?,
    private val onMicrophoneToggle: ((Boolean) -> Unit)? = null
): IBall {

    private val TAG = "BallElfImpl"

    /**
     * Comes from the interface's default; when it returns null, every report field taken from it
     * is null too.
     */
    override fun currVm(): CloudVM? = super.currVm()

    override fun pasteClipboard() {
        super.pasteClipboard()
    }

    override fun toggleVmCommon(context: Context, vm: CloudVM) {
        super.toggleVmCommon(context, vm)
    }

    /**
     * The engine takes a mute flag, so the value is inverted: enable=true calls muteAudio(false).
     * The saved value matches enable, not the mute flag.
     */
    override fun toggleAudio(enable: Boolean) {
        Log.d(TAG, "toggleAudio: enable=$enable")
        GalnoLixEngine.muteAudio(!enable)
        VMOSMMKV.Default.podAudioEnable = enable
        Reporter.fire(REvent.ON_CLICK_RENDER_DRAWER_OP(currVm()?.padCode, currVm()?.supplierType, "audio", enable.toString(), currVm()?.supplierType, currVm()?.equipmentId))
    }

    override fun toggleMicrophone(enable: Boolean): Boolean {
        // Returns false without touching the microphone unless this instance is the one held in
        // IBallHolder. When a callback was supplied, it takes over and GalnoLixEngine.enableMic is
        // not called.
        return if (IBallHolder.instance === this) {
            if (onMicrophoneToggle != null) {
                onMicrophoneToggle.invoke(enable)
            } else {
                GalnoLixEngine.enableMic(enable)
            }
            true
        } else {
            false
        }
    }

    /**
     * The report is sent before the engine change, and the flag is saved afterwards. true selects
     * render mode 3 and false selects mode 2.
     */
    override fun toggleScreen(fullscreen: Boolean) {
        Log.d(TAG, "toggleScreen: fullscreen=$fullscreen")
        Reporter.fire(REvent.ON_CLICK_RENDER_DRAWER_OP(currVm()?.padCode, currVm()?.supplierType, "fullscreen", fullscreen.toString(), currVm()?.supplierType, currVm()?.equipmentId))
        if (fullscreen) {
            GalnoLixEngine.updateVideoRenderMode(3)
        } else {
            GalnoLixEngine.updateVideoRenderMode(2)
        }
        VMOSMMKV.Default.podFullScreen = fullscreen
    }

    /**
     * level indexes two parallel lists, so it must be a valid index in both, or the lookup throws
     * before anything reaches the engine. For example, level 1 saves byteDanceProfileList[1].first
     * and sends definition, frameRate and bitrate from elfProfileList[1].
     */
    override fun changeQuality(level: Int) {
        Log.d(TAG, "changeQuality: level=$level")
        val oldQuality = CommonConstant.byteDanceProfileList[level].first
        VMOSMMKV.Default.byteDanceStreamProfileId = oldQuality
        Reporter.fire(REvent.ON_CLICK_FLOAT_BALL_QUALITY(currVm()?.padCode, currVm()?.supplierType, level, currVm()?.supplierType, currVm()?.equipmentId))
        val streamProfileId = CommonConstant.elfProfileList[level]
        GalnoLixEngine.videoStreamProfileId(streamProfileId.definition, streamProfileId.frameRate, streamProfileId.bitrate)
        dismissListener?.invoke()
    }

    /**
     * Maps the saved profile id back to its index in byteDanceProfileList, the reverse of
     * changeQuality. If nothing is saved, or the id is not in the list, indexOfFirst gives -1 and
     * the getter returns 2.
     */
    override val currQuality: Int get() {
        Log.d(TAG, "getCurrQuality")
        val index = CommonConstant.byteDanceProfileList
            .indexOfFirst { it.first == VMOSMMKV.Default.byteDanceStreamProfileId }
        return if (index < 0) {
            Log.d(TAG, "getCurrQuality: return default 2")
            2
        } else {
            Log.d(TAG, "getCurrQuality: return $index")
            index
        }
    }

    /**
     * The report fires even for empty content. Empty content shows a toast and returns before
     * anything is recorded or sent.
     */
    override fun paste(content: String, needShowMessage: Boolean?) {
        Log.d(TAG, "paste: content=$content, needShowMessage=$needShowMessage")
        Reporter.fire(REvent.ON_CLICK_RENDER_DRAWER_OP(currVm()?.padCode, currVm()?.supplierType, "paste", null, currVm()?.supplierType, currVm()?.equipmentId))
        if (content.isEmpty()) {
            ToastUtils.showLong(ResUtil.getString(R.string.clip_is_null))
            return
        }
        
        // 记录文字输入事件
        val topActivity = ActivityUtils.getTopActivity()
        if (topActivity is CvmGalnoLixActivity) {
            topActivity.recordingOverlay?.onTextInput(content)
        }
        
        // The text goes out twice, as typed input and as a clipboard message. If either manager is
        // null, only that send is skipped.
        GalnoLixEngine.getLocalInputManager()?.sendInputText(content)
        GalnoLixEngine.getClipBoardServiceManager()?.sendClipBoardMessage(content)
        // null counts as yes, so only an explicit false suppresses the hint toast.
        if (needShowMessage != false) {
            ToastUtils.showLong("内容已放置在云机内剪切板，若未自动输入，请在云机内长按粘贴")
        }
    }

    /**
     * The toast and the dismiss happen before the engine capture is requested, with argument 1.
     * localScreenshot uses argument 0 and dismisses after the call.
     */
    override fun screenshot(scope: CoroutineScope) {
        Log.d(TAG, "screenshot: scope=$scope")
        Reporter.fire(REvent.ON_CLICK_RENDER_DRAWER_OP(currVm()?.padCode, currVm()?.supplierType, "screenshot", null, currVm()?.supplierType, currVm()?.equipmentId))
        ToastUtils.showShort("截图已保存在云机相册中")
        dismissListener?.invoke()
        GalnoLixEngine.screenShot(1)
    }

    override fun localScreenshot(context: Context, scope: CoroutineScope) {
        Log.d(TAG, "localScreenshot: context=$context, scope=$scope")
        Reporter.fire(REvent.ON_CLICK_RENDER_DRAWER_OP(currVm()?.padCode, currVm()?.supplierType, "local_screenshot", null, currVm()?.supplierType, currVm()?.equipmentId))
        GalnoLixEngine.screenShot(0)
        dismissListener?.invoke()
    }

    override fun previous(context: Context) {
        Log.d(TAG, "previous: context=$context")
        Reporter.fire(REvent.ON_CLICK_RENDER_DRAWER_OP(currVm()?.padCode, currVm()?.supplierType, "preview", null, currVm()?.supplierType, currVm()?.equipmentId))
        // An empty list returns silently. Otherwise a current VM that is not in the list gives
        // currIndex -1, and the search starts from the index computed from -1.
        if (vmList.isEmpty()) return
        val currIndex = vmList.indexOfFirst { it.padCode == currVm()?.padCode }
        toPreviousPhone(context, currIndex)
    }

    /**
     * Each call steps back one slot. checkedCount stops the search once every slot has been tried,
     * so with size 3 and currIndex 0 it checks 2, 1, then 0. The current device itself comes last
     * and can be chosen again.
     */
    private fun toPreviousPhone(context: Context, currIndex: Int, checkedCount: Int = 0) {
        if (checkedCount >= vmList.size) {
            Log.i(TAG, "toPreviousPhone: 所有设备都已过期，无法切换")
            ToastUtils.showShort("暂无可用设备")
            return
        }
        
        // Adding size keeps the dividend non-negative. With currIndex 0 and size 4 this gives 3,
        // the last slot; with currIndex -1 and size 3 it gives 1.
        val preIndex = (currIndex - 1 + vmList.size) % vmList.size
        val element = vmList.getOrNull(preIndex)
        if (element == null) {
            Log.i(TAG, "toPreviousPhone: 无法获取设备")
            return
        }
        
        val canSwitch = canSwitchTo(element)
        Log.i(TAG, "toPreviousPhone: currIndex=$currIndex, preIndex=$preIndex, padCode=${element.padCode}, isPayMonthly:${element.isPayMonthly()} signExpirationTimeTamp=${element.signExpirationTimeTamp}, currentTimeMillis=${System.currentTimeMillis()}, canSwitch=$canSwitch, cvmStatus=${element.cvmStatus}, checkedCount=$checkedCount")
        
        if (canSwitch) {
            toggleVm(context, element)
        } else {
            Log.i(TAG, "toPreviousPhone: 设备不可用，继续循环查找")
            toPreviousPhone(context, preIndex, checkedCount + 1)
        }
    }

    override fun next(context: Context) {
        Log.d(TAG, "next: context=$context")
        Reporter.fire(REvent.ON_CLICK_RENDER_DRAWER_OP(currVm()?.padCode, currVm()?.supplierType, "next", null, currVm()?.supplierType, currVm()?.equipmentId))
        if (vmList.isEmpty()) return
        val currIndex = vmList.indexOfFirst { it.padCode == currVm()?.padCode }
        toNextPhone(context, currIndex)
    }

    /**
     * Mirrors toPreviousPhone but steps forward, and is bounded the same way by checkedCount.
     */
    private fun toNextPhone(context: Context, currIndex: Int, checkedCount: Int = 0) {
        if (checkedCount >= vmList.size) {
            Log.i(TAG, "toNextPhone: 所有设备都已过期，无法切换")
            ToastUtils.showShort("暂无可用设备")
            return
        }
        
        // With currIndex 3 and size 4 this wraps to 0. A currIndex of -1 starts at slot 0.
        val nextIndex = (currIndex + 1 + vmList.size) % vmList.size
        val element = vmList.getOrNull(nextIndex)
        if (element == null) {
            Log.i(TAG, "toNextPhone: 无法获取设备")
            return
        }
        
        val canSwitch = canSwitchTo(element)
        Log.i(TAG, "toNextPhone: currIndex=$currIndex, nextIndex=$nextIndex, padCode=${element.padCode}, isPayMonthly:${element.isPayMonthly()} signExpirationTimeTamp=${element.signExpirationTimeTamp}, currentTimeMillis=${System.currentTimeMillis()}, canSwitch=$canSwitch, cvmStatus=${element.cvmStatus}, checkedCount=$checkedCount")
        
        if (canSwitch) {
            toggleVm(context, element)
        } else {
            Log.i(TAG, "toNextPhone: 设备不可用，继续循环查找")
            toNextPhone(context, nextIndex, checkedCount + 1)
        }
    }

    /**
     * Both checks return after a toast and leave the running stream alone. Only after they pass
     * does the order run super.toggleVm, set IS_NEED_WAIT, stop the engine, then call
     * toggleVmCommon.
     */
    override fun toggleVm(context: Context, vm: CloudVM) {
        Log.d(TAG, "toggleVm: vm=${vm.padCode}, padName=${vm.padName}")

        if (!canSwitchTo(vm)) {
            ToastUtils.showShort("暂无可用设备")
            return
        }
        // Checked before the stream stops, so an unsupported phone keeps the current one running.
        if (vm.supplierType != "7") {
            ToastUtils.showShort("仅支持精灵云手机")
            return
        }

        super.toggleVm(context, vm)
        CvmGalnoLixActivity.IS_NEED_WAIT = true
        GalnoLixEngine.stop()
        toggleVmCommon(context, vm)

    }

    // Monthly devices must not be expired; the device must also be usable and not in status 106
    private fun canSwitchTo(vm: CloudVM): Boolean {
        // For a monthly device that expires 1000 ms from now, the difference is 1000 and it
        // passes. At or after expiry the difference is 0 or less and it fails. Non-monthly devices
        // skip the time test.
        return (!vm.isPayMonthly() || vm.signExpirationTimeTamp - System.currentTimeMillis() > 0L) &&
            vm.isCanUse && vm.cvmStatus != 106
    }

    /**
     * The cloud space screen opens only when there is a current VM and receives just that VM. The
     * dismiss runs either way.
     */
    override fun upload() {
        Log.d(TAG, "upload")
        val vm = currVm()
        Reporter.fire(REvent.ON_CLICK_RENDER_DRAWER_OP(vm?.padCode, vm?.supplierType, "upload", null, currVm()?.supplierType, currVm()?.equipmentId))
        if (vm != null) {
            val activity = ActivityUtils.getTopActivity()
            CloudSpaceActivity.startCloudSpaceActivity(activity, currentCvm = arrayListOf(vm))
        }
        dismissListener?.invoke()
    }

    /**
     * The current VM, which may be null, goes into the event bundle. The dismiss runs before the
     * post, and the top activity is finished only after the event is posted.
     */
    override fun reboot() {
        Log.d(TAG, "reboot")
        Reporter.fire(REvent.ON_CLICK_RENDER_DRAWER_OP(currVm()?.padCode, currVm()?.supplierType, "reboot", null, currVm()?.supplierType, currVm()?.equipmentId))
        val eventMessage = EventMessage("BYTEDANCE_REBOOT_CVM_ACTION")
        eventMessage.bundle.putParcelable("BYTEDANCE_REBOOT_POD_ID_KEY", currVm())
        dismissListener?.invoke()
        GlobalEventBus.getInstance().publisher.post(eventMessage)
        ActivityUtils.getTopActivity()?.finish()
    }

    /**
     * EXIT_REASON is set before the event is posted and before the top activity is finished.
     */
    override fun exit() {
        Log.d(TAG, "exit")
        CvmGalnoLixActivity.EXIT_REASON = "ON_BALL_EXIT"
        GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
        ActivityUtils.getTopActivity()?.finish()
    }

    /**
     * Only logs; it starts nothing.
     */
    override fun startShaker() {
        Log.d(TAG, "startShaker")
    }

    /**
     * Unlike the other reports, the second field here is getSupplierName() rather than
     * supplierType. Only the engine's local keyboard is switched; onLocalInputEnable is not called
     * here.
     */
    override fun toggleLocalInput(context: Context, enable: Boolean, scope: CoroutineScope) {
        Log.d(TAG, "toggleLocalInput: context=$context, enable=$enable, scope=$scope")
        val vm = currVm()
        Reporter.fire(REvent.ON_CLICK_RENDER_DRAWER_OP(vm?.padCode, vm?.getSupplierName(), "local_input", enable.toString(), currVm()?.supplierType, currVm()?.equipmentId))
        GalnoLixEngine.enableLocalKeyboard(enable)
    }

}
