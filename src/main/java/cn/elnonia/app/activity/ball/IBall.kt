/*
 * Describes a floating control for a cloud VM session. The nullable callback properties let the UI
 * react to state changes, and vmList holds the machines, with one of them marked selected. The
 * default methods add shared behaviour on top of the abstract ones: finding the current VM,
 * pasting the local clipboard through paste, checking a VM's status before a switch, and doing the
 * switch itself.
 */
package cn.elnonia.app.activity.ball

import android.content.ClipboardManager
import android.content.Context
import cn.elnonia.app.activity.CvmGalnoLixActivity
import cn.elnonia.app.helper.VMOSMMKV
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.ex.PodsCache
import kotlinx.coroutines.CoroutineScope

interface IBall {
    var onRttChanged: ((Int, Int) -> Unit)?
    var onAudioInjectionStateChanged: ((Boolean) -> Unit)?
    var onToggleNavBar: ((Boolean) -> Unit)?
    var onToggleFullscreen: ((Boolean) -> Unit)?
    var onLocalInputEnable: ((Boolean) -> Unit)?
    var dismissListener: (() -> Unit)?
    var vmList: ArrayList<CloudVM>
    val currQuality: Int

    /**
     * Returns the first VM in vmList whose isSelected flag is set, or null if the list is empty or
     * none is selected.
     */
    fun currVm(): CloudVM? {
        val result = vmList.find { it.isSelected }
        Log.d("IBall", "currVm: result=${result?.padCode}")
        return result
    }

    fun exit()
    fun next(context: Context)
    fun previous(context: Context)
    fun toggleScreen(fullscreen: Boolean)
    fun toggleAudio(enable: Boolean)
    fun toggleLocalInput(context: Context, enable: Boolean, scope: CoroutineScope)

    /**
     * By default this reports that capture is not ready. MicrophonePermissionSwitch uses the
     * returned value as its captureReady flag, so only overrides can report true.
     */
    fun toggleMicrophone(enable: Boolean): Boolean = false
    fun changeQuality(level: Int)
    fun reboot()
    fun startShaker()
    fun localScreenshot(context: Context, scope: CoroutineScope)
    fun screenshot(scope: CoroutineScope)
    fun upload()
    fun paste(content: String, needShowMessage: Boolean? = null)
    
    /**
     * Runs only when the isClipboardToCVM setting is on. It takes the text of the first clip item
     * only and passes it to paste with needShowMessage set to false. If the manager, clip data,
     * item or text is null, it returns without doing anything.
     */
    fun pasteClipboard() {
        Log.d("IBall", "pasteClipboard: isClipboardToCVM=${VMOSMMKV.Default.isClipboardToCVM}")
        if (VMOSMMKV.Default.isClipboardToCVM) {
            val cm = Utils.getApp().getSystemService(ClipboardManager::class.java)
            Log.d("IBall", "pasteClipboard: cm=$cm")
            if (cm != null) {
                val clipData = cm.primaryClip
                Log.d("IBall", "pasteClipboard: clipData=$clipData")
                if (clipData != null) {
                    val clipItem = clipData.getItemAt(0)
                    Log.d("IBall", "pasteClipboard: firstItem=$clipItem")
                    if (clipItem != null) {
                        val content = clipItem.text?.toString()
                        if (content != null) {
                            Log.d("IBall", "pasteClipboard: content=$content")
                            paste(content, false)
                        }
                    }
                }
            }
        }
    }

    /**
     * 切换云机前校验云机状态，不可进入时提示对应文案
     * 子类按需重写，添加 super 调用
     */
    fun toggleVm(context: Context, vm: CloudVM){
        Log.d("IBall", "toggleVm: vm=${vm.padCode}, padName=${vm.padName}")
        val statusConfig = vm.statusConfig
        if (statusConfig != null && !statusConfig.canGetIn()) {
            val cvmStatus = statusConfig.cvmStatus ?: 0
            if (cvmStatus > 107) {
                // status 状态码过大，提示状态对应的 copywriting（禁止进入，不进行切机）
                Log.d("IBall", "toggleVm: cannot get in, copywriting=${statusConfig.copywriting}")
                ToastUtils.showLong(statusConfig.copywriting)
            }
        }
    }

    /**
     * Only VMs with supplierType "7" are accepted; any other value shows a toast and stops before
     * any state changes. After that the steps run in a fixed order: update the selection, dismiss
     * the ball UI, finish the top activity, cache the list, then start CvmGalnoLixActivity for the
     * chosen padCode.
     */
    fun toggleVmCommon(context: Context, vm: CloudVM) {
        Log.d("IBall", "toggleVmCommon: vm=${vm.padCode}, supplierType=${vm.supplierType}")
        if (vm.supplierType != "7") {
            ToastUtils.showShort("仅支持精灵云手机")
            return
        }
        // 变更选中状态
        vmList.forEach { it.isSelected = (it == vm) }
        // 关闭 Ball 相关控件
        dismissListener?.invoke()
        val activity = ActivityUtils.getTopActivity()
        activity?.finish()
        // 缓存云机列表
        PodsCache.setCloudVMList(vmList)
        // 切换到另一个云机
        // A null padCode is passed on as an empty string.
        CvmGalnoLixActivity.start(context, vm.padCode ?: "")
    }
}
