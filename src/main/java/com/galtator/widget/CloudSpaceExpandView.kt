/*
 * A vertical compound view for purchased cloud storage: each constructor inflates its layout, and
 * setData fills it in from a StorageResponse. setData shows the purchased capacity, the expiry
 * text and the optional badge images, and wires the explanation and renewal labels to the
 * listener. The click lambdas read mOnExpandClickListener when a tap happens, so the listener can
 * be set before or after setData. Each setData call replaces both click handlers. A repeat call
 * never hides a badge made visible earlier, and it leaves the old expiry text in place when
 * expirationTime is null.
 */
package com.galtator.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.LinearLayoutCompat
import cn.elnonia.app.R
import cn.elnonia.app.databinding.LayoutCloudSpaceExpandBinding
import cn.elnonia.app.service.vo.StorageResponse
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.galtator.utils.GlideUtils
import com.galtator.utils.visible

class CloudSpaceExpandView: LinearLayoutCompat {

    /**
     * Public so callers can reach views that setData does not fill in.
     */
    val mBinding: LayoutCloudSpaceExpandBinding

    /**
     * Null means taps on the explanation and renewal labels do nothing.
     */
    var mOnExpandClickListener: OnExpandClickListener? = null

    constructor(context: Context): super(context) {
        orientation = VERTICAL
        // Orientation is set first so the inflated children stack vertically; the two-argument
        // binding inflate attaches the layout's views directly under this view.
        mBinding = LayoutCloudSpaceExpandBinding.inflate( LayoutInflater.from(context), this )
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
        mBinding = LayoutCloudSpaceExpandBinding.inflate( LayoutInflater.from(context), this )
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        orientation = VERTICAL
        mBinding = LayoutCloudSpaceExpandBinding.inflate( LayoutInflater.from(context), this )
    }

    fun setData(storage: StorageResponse) {
        mBinding.tvCloudSpacePurchased.text = storage.storageCapacity_2
        // Skipped when expirationTime is null, so the layout's default text stays.
        storage.expirationTime?.let {
            mBinding.tvCloudSpaceFailureTime.text = StringUtils.getString(R.string.format_cloud_space_failure_time, TimeUtils.date2String(it))
        }
        mBinding.tvCloudSpaceExplanation.setOnClickListener {
            mOnExpandClickListener?.onExpandClick(storage)
        }
        mBinding.tvCloudSpaceRenewal.setOnClickListener {
            mOnExpandClickListener?.onRechargeClick(storage)
        }

        // Each badge is an image loaded from the tip string; a null or blank tip leaves the
        // badge's visibility as it was.
        if (!storage.expansionSubscriptTips.isNullOrBlank()) {
            mBinding.ivExplanationTip.visible()
            GlideUtils.load(mBinding.ivExplanationTip, storage.expansionSubscriptTips)
        }
        if (!storage.renewSubscriptTips.isNullOrBlank()) {
            mBinding.ivRenewalTip.visible()
            GlideUtils.load(mBinding.ivRenewalTip, storage.renewSubscriptTips)
        }

    }

    /**
     * Both callbacks receive the same StorageResponse that was passed to the latest setData.
     */
    interface OnExpandClickListener {
        fun onExpandClick(storage: StorageResponse)
        fun onRechargeClick(storage: StorageResponse)
    }

}
