/*
 * Base class for floating-ball sheet tabs. It inflates each subclass's view binding in
 * onCreateView, exposes the ball from IBallHolder and the selected VM, and fills the sheet header.
 * The header is found by walking up the view tree to the ancestor that contains the drag handle,
 * so the name, ID and audio button can sit outside the tab's own layout. onViewCreated fills those
 * labels and wires the audio button, which reports each toggle and calls toggleAudio. onResume
 * resets that button from VMOSMMKV.Default.podAudioEnable.
 */
package cn.elnonia.app.activity.ball

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import cn.elnonia.app.R
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import com.blankj.utilcode.util.StringUtils
import com.lxj.androidktx.core.click
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM

abstract class BaseBallTabFragment<Binding : ViewBinding> : Fragment() {
    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var mBinding: Binding
    /**
     * Captured once when the fragment is constructed, so it stays null if the holder had no
     * instance then.
     */
    protected val iBall = IBallHolder.instance
    protected val TAG = javaClass.simpleName

    /** Walks up to the sheet header (holds [R.id.v_sheet_drag_handle]); falls back to [from]. */
    protected fun floatBallHeaderRoot(from: View): View {
        // The search starts at from itself, so a ViewGroup that already contains the handle is
        // returned as it is. If no view up the chain contains the handle, from is returned.
        var v: View? = from
        while (v != null) {
            if (v is ViewGroup && v.findViewById<View?>(R.id.v_sheet_drag_handle) != null) return v
            // The walk ends when the parent is not a View, as at the top of the window's
            // hierarchy.
            v = (v.parent as? View)
        }
        return from
    }

    protected abstract fun inflateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): Binding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(
            TAG,
            "onCreateView: inflater=$inflater, container=$container, savedInstanceState=$savedInstanceState"
        )
        mBinding = inflateViewBinding(inflater, container)
        return mBinding.root
    }

    fun currVm(): CloudVM? {
        val list = iBall?.vmList
        // The result is null when there is no ball or no VM is flagged selected. If several are
        // flagged, the first one in list order wins.
        val result = if (iBall != null && list != null) {
            list.find { it.isSelected }
        } else null
        Log.d(TAG, "currVm: result=${result?.padCode}")
        return result
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(TAG, "onViewCreated: view=$view, savedInstanceState=$savedInstanceState")
        super.onViewCreated(view, savedInstanceState)
        val ball = iBall
        // The header is filled and the audio button wired only when a VM is selected.
        if (ball == null || ball.vmList.isEmpty()) return
        val selectedVm = ball.vmList.find { it.isSelected } ?: return

        val headerRoot = floatBallHeaderRoot(view)

        // 设置名字
        headerRoot.findViewById<TextView>(R.id.tv_name)?.let {
            it.text = ball.currVm()?.padName
        }

        headerRoot.findViewById<TextView>(R.id.tv_id)?.let {
            it.text = StringUtils.getString(R.string.commons_id_prefix, ball.currVm()?.subCode)
        }

        // 设置音频按钮
        headerRoot.findViewById<Button>(R.id.btn_audio)?.click {
            // Selected means media is on. The label follows it, and the same flag goes to the
            // report and to toggleAudio.
            it.isSelected = !it.isSelected
            (it as Button).text = getString(if (it.isSelected) R.string.media else R.string.mute)
            Reporter.fire(
                REvent.ON_CLICK_FLOAT_BALL_AUDIO(
                    podCode = currVm()?.padCode,
                    supplierName = currVm()?.supplierType,
                    isOpen = it.isSelected,
                    supplierType = currVm()?.supplierType,
                    equipmentId = currVm()?.equipmentId,
                )
            )
            iBall?.toggleAudio(it.isSelected)
        }
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()
        // The button is restored from the stored flag on every resume, which overrides its
        // selected state.
        view?.let { floatBallHeaderRoot(it) }?.findViewById<Button?>(R.id.btn_audio)?.let {
            it.isSelected = VMOSMMKV.Default.podAudioEnable
            it.text = getString(if (it.isSelected) R.string.media else R.string.mute)
        }
    }
}
