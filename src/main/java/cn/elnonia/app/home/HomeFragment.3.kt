package cn.elnonia.app.home

import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.MainActivity
import cn.elnonia.app.adapter.HomeCVMAdapter
import cn.elnonia.app.databinding.LayoutHomeFragmentBinding
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.webview.WebViewActivity
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.tencent.mars.xlog.Log
import com.galtator.utils.GlideUtils
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.baseview.BaseCompatFragment
import kotlinx.coroutines.launch

class HomeFragment : BaseCompatFragment<LayoutHomeFragmentBinding>(), HomeCVMAdapter.HomeCVMAdapterInterface,
    IEventMessageReceiver, OnItemDragListener {

    private var newUserFloatBallActive = false
    fun onNewUserFloatBallShown() {
        newUserFloatBallActive = true
        // This may be called when no view exists; the flag is still recorded so a later
        // initActivity keeps the activity ball hidden.
        if (view != null) mBinding.clFloatBall.gone()
    }

    private fun initActivity() {
        // Tied to the view lifecycle, so the request is dropped if the view is destroyed before
        // the response arrives, and the binding is not touched after that.
        viewLifecycleOwner.lifecycleScope.launch {
            val body = httpCall2(false, activityResponse())
            if (body.isBad()) {
                Log.e("VMOS-HomeFragment2", "getActivityData: error ${GsonUtils.toJson(body)}")
                return@launch
            }

            // First activity that has both the ball image and the collapsed image
            val resp = body.data?.firstOrNull { !it?.mobileFloatBall.isNullOrBlank() && !it?.mobileCloseBallImg.isNullOrBlank() }
            // The new-user ball takes precedence: if this fragment was told or the activity
            // reports it showing, the activity ball stays gone.
            val isNewUserActive = if (newUserFloatBallActive) true
            else (activity as? MainActivity)?.isNewUserFloatBallShowing() == true
            if (resp != null && !isNewUserActive) {
                mBinding.clFloatBall.visible()
                GlideUtils.load(mBinding.ivFloatImage, resp.mobileFloatBall)
                GlideUtils.load(mBinding.ivFloatHide, resp.mobileCloseBallImg)
                updateFloatView()
                mBinding.ivFloatClose.setOnClickListener {
                    // Collapsing stores false so the small image stays shown on later loads;
                    // tapping it stores true to expand again.
                    VMOSMMKV.Default.setFloatActivityShow(false)
                    updateFloatView()
                }
                mBinding.ivFloatHide.setOnClickListener {
                    VMOSMMKV.Default.setFloatActivityShow(true)
                    updateFloatView()
                }
                mBinding.ivFloatImage.setOnClickListener { WebViewActivity.startWebViewActivity(requireActivity(), resp.targetUrlTitle ?: "", resp.targetUrl) }
            } else mBinding.clFloatBall.gone()
        }
    }

    /**
     * Exactly one state is visible: image plus close button, or the collapsed image alone.
     */
    private fun updateFloatView() {
        if (VMOSMMKV.Default.isFloatActivityShow()) {
            mBinding.ivFloatImage.visible()
            mBinding.ivFloatClose.visible()
            mBinding.ivFloatHide.gone()
        } else {
            mBinding.ivFloatImage.gone()
            mBinding.ivFloatClose.gone()
            mBinding.ivFloatHide.visible()
        }
    }

    companion object
}
