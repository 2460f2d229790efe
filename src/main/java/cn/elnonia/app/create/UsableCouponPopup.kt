/*
 * Shows a bottom popup of coupons where the user picks which to apply. onCreate binds the view,
 * installs the selection toggle, drops type 5 coupons and then calls setupData. Outside reader
 * mode, coupons are split into usable and unusable tabs by CvmStateHolder and rawTotalPrice, and
 * confirm returns the enabled selections through onSelected. Reader mode lists everything without
 * tabs or confirm.
 */
package cn.elnonia.app.create

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.google.android.material.tabs.TabLayout
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.britenia.baseview.InsetAwareBottomPopupView
import cn.elnonia.app.R
import cn.elnonia.app.create.cvm.CvmStateHolder
import cn.elnonia.app.databinding.PopupUsableCouponsBinding
import cn.elnonia.app.mine.coupon.CouponAdapter
import cn.elnonia.app.service.vo.CouponItem
import java.math.BigDecimal

class UsableCouponPopup(
    context: Context,
    val currCvmState: CvmStateHolder,
    var coupons: List<CouponItem>? = emptyList(),
    val rawTotalPrice: BigDecimal? = null,
    val readerMode: Boolean = false,
    val onSelected: ((List<CouponItem>) -> Unit)? = null,
) : InsetAwareBottomPopupView(context) {
    /**
     * Assigned in onCreate, so anything touching it before then throws.
     */
    private lateinit var binding: PopupUsableCouponsBinding

    private val couponAdapter: CouponAdapter by lazy {
        CouponAdapter()
    }

    override fun getImplLayoutId() = R.layout.popup_usable_coupons

    override fun onCreate() {
        super.onCreate()
        binding = PopupUsableCouponsBinding.bind(popupImplView)
        binding.rvCoupons.adapter = couponAdapter
        // Toggle first, then validate a newly selected coupon. It is reverted if more than one
        // coupon is selected and any of them is not stackable. It is also reverted if the count
        // exceeds the smallest maxStackCount among the selection, each floored at 1. Example:
        // three selected with limits 2 and 5 gives maxStack 2, so the third is unselected.
        couponAdapter.setItemListener { holder, item ->
            holder.binding.root.click {
                item.selected = !item.selected
                if (item.selected) {
                    val selectedCoupons = couponAdapter.data.filter { it.selected }

                    if (selectedCoupons.size > 1) {
                        for (c in selectedCoupons) {
                            if (!c.stackable) {
                                item.selected = false
                                Toast.makeText(context, "所选优惠券不支持叠加使用", Toast.LENGTH_SHORT).show()
                                // This refresh is needed here because the return skips the refresh
                                // at the end.
                                couponAdapter.notifyDataSetChanged()
                                return@click
                            }
                        }
                    }

                    val maxStack = selectedCoupons.minOfOrNull { it.maxStackCount.coerceAtLeast(1) } ?: 1
                    if (selectedCoupons.size > maxStack) {
                        item.selected = false
                        Toast.makeText(context, "最多可叠加使用${maxStack}张优惠券", Toast.LENGTH_SHORT).show()
                    }
                }
                couponAdapter.notifyDataSetChanged()
            }

        }
        // Runs before setupData, so both modes and the tab counts exclude these coupons.
        coupons = coupons?.filter { it.couponType != 5 }
        setupData()
    }

    private val selectedCoupons: List<CouponItem>
        get() = couponAdapter.data.filter { it.selected }

    private fun setupData() {
        if (readerMode) {
            binding.tvTip.visible()
            binding.tab.gone()
            binding.tvConfirm.gone()
            // This changes requirement on the caller's CouponItem objects themselves.
            couponAdapter.setNewInstance(coupons?.onEach { it.requirement = BigDecimal(0) }?.toMutableList())
        } else {
            // The confirm handler reads from coupons, not the adapter's current list. The enable
            // flag then drops anything picked on the unusable tab.
            binding.tvConfirm.click {
                // This reads the selected usable coupons across both tabs.
                onSelected?.invoke(coupons?.filter { it.selected && it.enable == true } ?: emptyList())
                dismiss()
            }

            val usableCoupons = coupons?.filter {
                Log.e("UsableCouponPopup", "setupData: $it",)
                (it.canUsable(
                    currCvmState.currGoodId,
                    currCvmState.currConfig?.configId,
                    currCvmState.currGoodTimeWrap?.goodTime
                ) && it.isConditioned(rawTotalPrice))
            }?.onEach { it.enable = true } ?: emptyList()
            // The subtraction uses equality, so any coupon equal to a usable one is left out of
            // this tab.
            val unUsableCoupons =
                (coupons ?: emptyList<CouponItem>()).minus(usableCoupons.toSet()).onEach { it.enable = false }
            binding.tab.getTabAt(0)?.text = "可用优惠券(${usableCoupons.size})"
            binding.tab.getTabAt(1)?.text = "不可用优惠券(${unUsableCoupons.size})"
            binding.tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    onSelected(tab)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                // Reselection is handled because select() on a tab that is already selected
                // reports a reselect, and the list must still load. Selection flags live on the
                // items, so they survive switching tabs.
                override fun onTabReselected(tab: TabLayout.Tab?) {
                    onSelected(tab)
                }

                private fun onSelected(tab: TabLayout.Tab?) {
                    if (tab?.position == 0) {
                        couponAdapter.setNewInstance(usableCoupons.toMutableList())
                    } else if (tab?.position == 1) {
                        couponAdapter.setNewInstance(unUsableCoupons.toMutableList())
                    }
                }
            })
            // Fires the listener, which loads the usable list into the adapter.
            binding.tab.getTabAt(0)?.select()
        }
    }


}
