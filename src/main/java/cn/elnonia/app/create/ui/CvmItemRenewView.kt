/*
 * Binds one renewal entry into a card inflated from ItemCvmRenewBinding, and setViewSelected is
 * the only way data gets in. In bulk mode it shows a checkbox, and tapping the card or the
 * checkbox toggles the entry's isSelected and reports the change through mSimpleOnCheckListener;
 * in other modes it hides the checkbox and removes those handlers. It then fills in the name and
 * ID and a remaining-time label built by showTimeRemaining. That label treats deviceTimeRemaining
 * as an absolute epoch-millisecond expiry and turns red once that moment has passed.
 */
package cn.elnonia.app.create.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.CvmItemData
import cn.elnonia.app.databinding.ItemCvmRenewBinding
import cn.elnonia.app.helper.adapter.SimpleOnCheckListener
import cn.elnonia.app.home.RenewMode

import com.blankj.utilcode.util.StringUtils
import com.galtator.utils.gone
import com.galtator.utils.visible
import com.galtator.utils.FormatterUtils
import com.britenia.ability.utils.ResUtil

import kotlin.math.abs

/**
 * 续费列表项View
 *
 */
class CvmItemRenewView : BaseCvmView {

    /**
     * Inflated and attached to this view during construction, so the bindings exist before
     * setViewSelected is first called.
     */
    private val mBinding: ItemCvmRenewBinding = ItemCvmRenewBinding.inflate(LayoutInflater.from(context), this@CvmItemRenewView, true)
    /**
     * Read when a click happens rather than at bind time, so it can be assigned before or after
     * setViewSelected and still be called.
     */
    var mSimpleOnCheckListener: SimpleOnCheckListener<String>? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setViewSelected(position: Int, renew: CvmItemData.Renew, mode: RenewMode) {
        mBinding.apply {
            if (mode is RenewMode.Bulk) {
                this.cbSelected.visible()
                this.cbSelected.isSelected = renew.isSelected
                this.llCard.isSelected = renew.isSelected
                // Card and checkbox share this one handler, so tapping either flips the same
                // state. The new value is also written back into renew, so a later rebind of the
                // same entry shows it.
                val function: (it: View) -> Unit = {
                    this.cbSelected.isSelected = !this.cbSelected.isSelected
                    renew.isSelected = this.cbSelected.isSelected
                    this.llCard.isSelected = renew.isSelected
                    mSimpleOnCheckListener?.onChecked(position, "${renew.deviceId}", it, this.cbSelected.isSelected)
                }
                this.llCard.setOnClickListener(function)
                this.cbSelected.setOnClickListener(function)
            } else {
                this.cbSelected.gone()
                this.llCard.isSelected = false
                // Click listeners stay on a view until replaced, so they are cleared here;
                // otherwise a view bound earlier in bulk mode would keep toggling a stale entry.
                this.llCard.setOnClickListener(null)
                this.cbSelected.setOnClickListener(null)
            }
            this.tvDeviceName.text = renew.deviceName
            this.tvDeviceId.text = StringUtils.getString(R.string.format_device_id, renew.deviceId)
            showTimeRemaining(this.tvTimeRemaining, renew.deviceTimeRemaining)
            this.tvExpiringSoon.visibility = View.GONE
            // A positive value means time is left. For an expiry 1000 ms ago this gives -1000 and
            // red text, and because the test is <= the exact moment of expiry also counts as
            // expired.
            val expireInTime = renew.deviceTimeRemaining - System.currentTimeMillis()
            this.tvTimeRemaining.setTextColor(if (expireInTime <= 0) {
                ContextCompat.getColor(context, R.color.red_primary)
            } else {
                ContextCompat.getColor(context, R.color.t2_color)
            })
        }
    }

    /**
     * The absolute gap is always formatted into days, hours and minutes, but it is shown only
     * before expiry; once expired, a fixed string replaces it.
     */
    private fun showTimeRemaining(tvTimeRemaining: TextView, deviceTimeRemaining: Long) {
        val expireInTime = deviceTimeRemaining - System.currentTimeMillis()
        val hasExpired = expireInTime <= 0
        val dateInterval = FormatterUtils.formatTimeMillisWithDDhhmm(abs(expireInTime), ResUtil.getString(R.string.commons_day_format),
            ResUtil.getString(R.string.commons_hour_format), ResUtil.getString(R.string.commons_minute_format))
        if (hasExpired) {
            tvTimeRemaining.text = StringUtils.getString(R.string.device_has_expired)
        } else {
            tvTimeRemaining.text = dateInterval
        }
    }


}
