/*
 * Builds the second tab of the floating-ball sheet, wiring four switches to the ball shared
 * through the base class. The clipboard, navigation-bar and local-input switches save their state
 * in VMOSMMKV.Default. The navigation-bar and local-input switches also forward it through a ball
 * callback. Each toggle fires a drawer-operation report about the VM selected at that moment. The
 * audio-injection switch only reports, and the ball's onAudioInjectionStateChanged callback sets
 * its checked state. onResume re-reads the clipboard and navigation-bar values each time the tab
 * resumes.
 */
package cn.elnonia.app.activity.ball

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.elnonia.app.databinding.DialogFloatBallTab2Binding
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import com.tencent.mars.xlog.Log

class BallTab2Fragment : BaseBallTabFragment<DialogFloatBallTab2Binding>() {
    companion object {
        fun newInstance(): BallTab2Fragment {
            Log.d(BallTab2Fragment::class.java.simpleName, "newInstance")
            return BallTab2Fragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun inflateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogFloatBallTab2Binding {
        Log.d(TAG, "inflateViewBinding: inflater=$inflater, container=$container")
        return DialogFloatBallTab2Binding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(TAG, "onViewCreated: view=$view, savedInstanceState=$savedInstanceState")
        super.onViewCreated(view, savedInstanceState)
        val ball = iBall
        // With no ball or an empty list, no switch gets a listener. selectedVm is used only as a
        // guard, so a list with no selected VM also leaves every switch unwired.
        if (ball == null || ball.vmList.isEmpty()) return
        val selectedVm = ball.vmList.find { it.isSelected } ?: return

        // The report fields are read from iBall when the switch toggles, so they describe
        // whichever VM is selected then, not the one found above.
        mBinding.swcClipboardToReal.setOnCheckedChangeListener { buttonView, isChecked ->
            VMOSMMKV.Default.isClipboardToRealPhone = isChecked
            Reporter.fire(
                REvent.ON_CLICK_RENDER_DRAWER_OP(
                    podCode = iBall?.currVm()?.padCode,
                    supplierName = iBall?.currVm()?.getSupplierName(),
                    vmOpName = "ClipboardToRealPhone",
                    toggleState = isChecked.toString(),
                    supplierType = iBall?.currVm()?.supplierType,
                    equipmentId = iBall?.currVm()?.equipmentId
                )
            )
        }
        mBinding.swcNaviBar.setOnCheckedChangeListener { buttonView, isChecked ->
            VMOSMMKV.Default.isNavBarHide = !isChecked
            ball.onToggleNavBar?.invoke(VMOSMMKV.Default.isNavBarHide)
            Reporter.fire(
                REvent.ON_CLICK_RENDER_DRAWER_OP(
                    podCode = iBall?.currVm()?.padCode,
                    supplierName = iBall?.currVm()?.getSupplierName(),
                    vmOpName = "nav_status",
                    toggleState = (!VMOSMMKV.Default.isNavBarHide).toString(),
                    supplierType = iBall?.currVm()?.supplierType,
                    equipmentId = iBall?.currVm()?.equipmentId
                )
            )
        }

        // The saved value is applied before the listener is attached, so restoring it does not
        // save it again or fire a report.
        mBinding.localInputButton.setCheckedNoEvent(VMOSMMKV.Default.isLocalInputEnable)
        mBinding.localInputButton.setOnCheckedChangeListener { buttonView, isChecked ->
            VMOSMMKV.Default.isLocalInputEnable = isChecked
            ball.onLocalInputEnable?.invoke(isChecked)
            Reporter.fire(
                REvent.ON_CLICK_RENDER_DRAWER_OP(
                    podCode = iBall?.currVm()?.padCode,
                    supplierName = iBall?.currVm()?.getSupplierName(),
                    vmOpName = buttonView.transitionName,
                    toggleState = isChecked.toString(),
                    supplierType = iBall?.currVm()?.supplierType,
                    equipmentId = iBall?.currVm()?.equipmentId
                )
            )
        }

        // 音频注入开关
        mBinding.sbAudioInject.setCheckedNoEvent(true)
        // The switch starts checked. Toggling it saves nothing and calls no ball method; it only
        // logs and reports.
        mBinding.sbAudioInject.setOnCheckedChangeListener { _, isChecked ->
            Log.d(TAG, "sbAudioInject clicked: isChecked=$isChecked")
            Reporter.fire(
                REvent.ON_CLICK_RENDER_DRAWER_OP(
                    podCode = currVm()?.padCode,
                    supplierName = currVm()?.getSupplierName(),
                    vmOpName = "audioInjection",
                    toggleState = isChecked.toString(),
                    supplierType = currVm()?.supplierType,
                    equipmentId = currVm()?.equipmentId
                )
            )
        }

        // 监听底层状态变化
        ball.onAudioInjectionStateChanged = { enabled ->
            mBinding.sbAudioInject.setCheckedNoEvent(enabled)
            Log.d(TAG, "onAudioInjectionStateChanged: isEnabled=$enabled")
        }
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()
        // The checked states are restored without events on each resume. The navigation switch
        // again shows the inverse of isNavBarHide.
        mBinding.swcClipboardToReal.setCheckedNoEvent(VMOSMMKV.Default.isClipboardToRealPhone)
        mBinding.swcNaviBar.setCheckedNoEvent(!VMOSMMKV.Default.isNavBarHide)
    }
}
