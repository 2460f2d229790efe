/*
 * Shows a flash-sale banner that opens targetUrl when tapped, with either preheat text or a live
 * countdown underneath. setData cancels any running SecKillTimer, and when endTime is present and
 * preheat is off, it starts a new one. It also records timerEnd on the elapsedRealtime clock.
 * Detaching cancels the timer but keeps the reference, and attaching rebuilds it from timerEnd, so
 * the countdown resumes at the right point.
 */
package cn.elnonia.app.create.ui

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater

import cn.elnonia.app.databinding.ItemSecKillBinding
import cn.elnonia.app.helper.AppTimeUtils
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.SeckillResponse
import cn.elnonia.app.webview.WebViewActivity

import com.lxj.androidktx.core.click
import com.galtator.utils.GlideUtils

class SecKillItemView : BaseCvmView {
    companion object {
        /** 日志tag **/
        const val TAG: String = "SecKillItemView"
    }
    private val mRootView: ItemSecKillBinding = ItemSecKillBinding.inflate(LayoutInflater.from(context), this, true)
    private var timer: SecKillTimer? = null
    /** When the countdown ends, on the SystemClock.elapsedRealtime() clock. */
    private var timerEnd = 0L

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setData(response: BaseResponseV2<SeckillResponse>) {
        timer?.cancel()
        timer = null
        GlideUtils.load(mRootView.ivBanner,response.data?.bannerUrl)
        mRootView.ivBanner.click {
            WebViewActivity.startWebViewActivity(context, url = response.data?.targetUrl)
        }
        if (response.data?.isPreheat == true) {
            // 显示预热文案
            mRootView.tvTimer.text = response.data?.preheatText
        } else if (response.data?.endTime != null) {
            // 显示秒杀
            timerEnd = SystemClock.elapsedRealtime() + response.data!!.endTime!! - response.ts
            timer = SecKillTimer(response.data!!.endTime!! - response.ts) {
                // The timer passes null on finish, which shows "--" instead of a time span.
                mRootView.tvTimer.text = if (it == null)"--" else AppTimeUtils.getTimeSpanAuto(it)
            }.apply { start() }
        }
    }

    /** A countdown cancelled on detach starts again for the time that is left. */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        timer?.let {
            it.cancel()
            // Reuses the previous tick callback. If timerEnd has already passed, the duration is
            // zero or negative, and CountDownTimer then finishes at once, so "--" is shown.
            timer = SecKillTimer(timerEnd - SystemClock.elapsedRealtime(), it.onTick).apply { start() }
        }
    }

    override fun onDetachedFromWindow() {
        // The reference is kept, not nulled, so onAttachedToWindow can recreate the countdown.
        timer?.cancel()
        super.onDetachedFromWindow()
    }

}
