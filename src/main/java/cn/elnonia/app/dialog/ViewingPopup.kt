/*
 * Shows an attached popup for choosing a view slot layout: single, four, nine, sixteen or
 * penetrate. onCreate binds the inflated layout and shows the penetrate row when the common config
 * enables it. It then wires each row through a Holder, whose constructor sets the click listener.
 * A click passes a fixed position and slot type to the callback, fires a report event and
 * dismisses the popup.
 */
package cn.elnonia.app.dialog

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import cn.elnonia.app.R
import cn.elnonia.app.adapter.HomeCVMAdapter
import cn.elnonia.app.databinding.LayoutViewingPopupBinding
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter

import com.lxj.xpopup.core.AttachPopupView
import com.galtator.utils.visible

class ViewingPopup(context: Context) : AttachPopupView(context) {

    private lateinit var binding: LayoutViewingPopupBinding
    /**
     * May be left null; a click then still reports the event and dismisses the popup.
     */
    var callback: Callback? = null

    interface Callback {
        fun onClick(position: Int, type: HomeCVMAdapter.ViewSlotType)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_viewing_popup
    }

    override fun onCreate() {
        super.onCreate()
        // Must run before any use of binding, which is lateinit; popupImplView holds the view
        // inflated from getImplLayoutId.
        binding = LayoutViewingPopupBinding.bind(popupImplView)
        // A null config counts the same as a false flag, so this code does not make the row
        // visible.
        if (VmosHelper.getCommonConfig()?.enablePenetrateMode == true) {
            binding.llPenetrate.visible()
        }

        // The Holder objects are not kept, because building one registers its listener; positions
        // run 0 to 4 in row order.
        Holder(binding.llSingle, binding.ivSingle, binding.tvSingle) {
            callback?.onClick(0, HomeCVMAdapter.ViewSlotType.SINGLE)
            Reporter.fire(REvent.ON_CLICK_HOME_VIEWSLOT_TYPE("single"))
            dismiss()
        }
        Holder(binding.llFour, binding.ivFour, binding.tvFour) {
            callback?.onClick(1, HomeCVMAdapter.ViewSlotType.FOUR)
            Reporter.fire(REvent.ON_CLICK_HOME_VIEWSLOT_TYPE("four"))
            dismiss()
        }
        Holder(binding.llNine, binding.ivNine, binding.tvNine) {
            callback?.onClick(2, HomeCVMAdapter.ViewSlotType.NINE)
            Reporter.fire(REvent.ON_CLICK_HOME_VIEWSLOT_TYPE("nine"))
            dismiss()
        }
        Holder(binding.llSixteen, binding.ivSixteen, binding.tvSixteen) {
            callback?.onClick(3, HomeCVMAdapter.ViewSlotType.SIXTEEN)
            Reporter.fire(REvent.ON_CLICK_HOME_VIEWSLOT_TYPE("sixteen"))
            dismiss()
        }
        Holder(binding.llPenetrate, binding.ivPenetrate, binding.tvPenetrate) {
            callback?.onClick(4, HomeCVMAdapter.ViewSlotType.PENETRATE)
            Reporter.fire(REvent.ON_CLICK_HOME_VIEWSLOT_TYPE("penetrate"))
            dismiss()
        }
    }

    data class Holder(
        val linearLayoutCompat: LinearLayoutCompat, val appCompatImageView: AppCompatImageView, val appCompatTextView: AppCompatTextView,
        val block: () -> Unit
    ) {
        /**
         * Only the row layout gets the listener, so each tap anywhere on that row runs block once.
         */
        init {
            linearLayoutCompat.setOnClickListener {
                block.invoke()
            }
        }
    }
}
