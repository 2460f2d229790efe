/*
 * Shows cloud storage usage for the current user with a progress bar, a used and remaining
 * summary, and app, image and file size chips. Each constructor wires the agreement row to a fixed
 * web page and the add-storage button to the purchase screen. When the view is attached, it
 * computes the figures from UserManager's user info and subscribes to the global event bus. The
 * "update_userInfo_finish" action recomputes the figures. Detaching unregisters the subscriber, so
 * refreshes happen only while the view is on screen.
 */
package com.galtator.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.LinearLayoutCompat
import cn.elnonia.app.R
import cn.elnonia.app.cloudspace.BuyStorageActivity
import cn.elnonia.app.databinding.LayoutCloudSpaceUsageBinding
import cn.elnonia.app.service.vo.UserInfoResponse
import cn.elnonia.app.webview.WebViewActivity
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThrowableUtils
import com.lxj.androidktx.core.click
import com.tencent.mars.xlog.Log
import com.galtator.user.UserManager
import com.galtator.utils.GlideUtils
import com.galtator.utils.visible
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.foundation.message.eventbus.Subscriber
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class CloudSpaceUsageView : LinearLayoutCompat, IEventMessageReceiver {

    companion object {
        private const val TAG = "CloudSpaceUsageView"
    }

    private val mBinding: LayoutCloudSpaceUsageBinding
    /**
     * A new subscriber is created on every attach and unregistered on detach.
     */
    private var mSubscriber: Subscriber? = null

    constructor(context: Context) : super(context) {
        orientation = VERTICAL
        mBinding = LayoutCloudSpaceUsageBinding.inflate(LayoutInflater.from(context), this)
        mBinding.llCloudSpacePurchasedAgreement.click {
            WebViewActivity.startWebViewActivity(context, context.getString(R.string.cloud_space_explanation), "https://app.example/agreement/cloud_space_instructions.html")
        }
        mBinding.addStorage.click {
            BuyStorageActivity.startBuyStorageActivity(context)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
        mBinding = LayoutCloudSpaceUsageBinding.inflate(LayoutInflater.from(context), this)
        mBinding.llCloudSpacePurchasedAgreement.click {
            WebViewActivity.startWebViewActivity(context, context.getString(R.string.cloud_space_explanation), "https://app.example/agreement/cloud_space_instructions.html")
        }
        mBinding.addStorage.click {
            BuyStorageActivity.startBuyStorageActivity(context)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        orientation = VERTICAL
        mBinding = LayoutCloudSpaceUsageBinding.inflate(LayoutInflater.from(context), this)
        mBinding.llCloudSpacePurchasedAgreement.click {
            WebViewActivity.startWebViewActivity(context, context.getString(R.string.cloud_space_explanation), "https://app.example/agreement/cloud_space_instructions.html")
        }
        mBinding.addStorage.click {
            BuyStorageActivity.startBuyStorageActivity(context)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Skips user lookup and event bus registration inside the layout editor preview.
        if (isInEditMode) {
            return
        }
        initStorageUsed()
        mSubscriber = GlobalEventBus.getInstance().getSubscriberMain(this)
        mSubscriber?.addAction("update_userInfo_finish")?.register()
    }

    private fun initStorageUsed() {
        // Any exception while reading user info is treated as no info, so the view falls back to
        // the defaults below instead of crashing.
        val userInfo: UserInfoResponse.DataBean? = try {
            UserManager.getUserInfo()
        } catch (e: Exception) {
            null
        }
        // Clamped to at least 1 so the division below never divides by zero; with no user info,
        // total is 1 byte and used is 0.
        val total = max(userInfo?.storageCapacityLimit ?: 1L, 1L)
        val used = max(userInfo?.storageUsedAvail ?: 0L, 0L)
        // Any non-zero usage shows at least 5%, e.g. 1 GB of 100 GB gives 1, raised to 5. Over
        // quota the value can exceed 100, e.g. 150 GB of 100 GB gives 150.
        val percentage = if (used <= 0) 0 else max((used / total.toFloat() * 100).toInt(), 5)
        try {
            val usedSpace = ConvertUtils.byte2FitMemorySize(used, 2)
            mBinding.tvUsedSpace.text = StringUtils.getString(R.string.format_used_space, percentage, usedSpace)
            // Used space is split into app/image/file chips by fixed shares
            val appSize = used * 57 / 100
            val imageSize = used * 28 / 100
            // The file chip takes whatever integer division left over, so the three chips always
            // add up to used, e.g. used 7 gives 3, 1 and 3.
            val fileSize = max(used - appSize - imageSize, 0L)
            mBinding.tvChipAppSize.text = ConvertUtils.byte2FitMemorySize(appSize, 2)
            mBinding.tvChipImageSize.text = ConvertUtils.byte2FitMemorySize(imageSize, 2)
            mBinding.tvChipFileSize.text = ConvertUtils.byte2FitMemorySize(fileSize, 2)
            // abs keeps the formatted size positive; when used exceeds total, the next line
            // prefixes a minus sign instead.
            val remaining = ConvertUtils.byte2FitMemorySize(abs(total - used), 2)
            val excess = if (total < used) "-$remaining" else remaining
            // The remaining percentage is 100 minus the displayed one, so it drops to 95 at the 5%
            // floor and goes negative over quota, e.g. -50 at 150%.
            mBinding.tvSpaceRemaining.text = StringUtils.getString(R.string.format_space_remaining, 100 - percentage, excess)
        } catch (e: Exception) {
            // On a failure only the log is written; texts already set stay, and the progress bar
            // below is still updated.
            Log.e(TAG, ThrowableUtils.getFullStackTrace(e))
        }

        // Clamped so an over-quota percentage fills the bar to 100 rather than passing a larger
        // value.
        mBinding.cloudSpaceProgress.setProgress(min(percentage, 100))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mSubscriber?.unregister()
    }

    override fun onEventMessageReceive(event: EventMessage?) {
        // Events with any other action, or a null event, are ignored.
        if (event?.getAction() == "update_userInfo_finish") {
            initStorageUsed()
        }
    }

    fun setAddStorageVisible(visible: Boolean) {
        mBinding.clBuyStorage.visibility = if (visible) VISIBLE else GONE
    }


    /**
     * The tip is loaded as an image; a null or blank tip leaves the icon's visibility unchanged.
     */
    fun setTopRightTip(tip: String?) {
        if (!tip.isNullOrBlank()) {
            GlideUtils.load(mBinding.ivStorageTip, tip)
            mBinding.ivStorageTip.visible()
        }

    }



}
