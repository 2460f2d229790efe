/*
 * Binds coupon rows through view binding. A custom holder keeps the inflated binding. Each bind
 * first calls the optional per-item listener, then writes the coupon's texts, visibility, check
 * state and opacity onto that binding. Visibility and alpha are set in both branches, so a
 * recycled row never keeps the previous coupon's state.
 */
package cn.elnonia.app.mine.coupon

import android.view.LayoutInflater
import android.view.ViewGroup
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemCouponBinding
import cn.elnonia.app.service.vo.CouponItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.utils.gone
import com.galtator.utils.visible

/**
 * 优惠券列表：面额、名称、使用门槛、适用范围与有效期；不可用的券置灰，选中的券打勾。
 */
class CouponAdapter : BaseQuickAdapter<CouponItem, CouponAdapter.CouponVH>(R.layout.item_coupon) {

    /**
     * Null until set; binding then skips the hook.
     */
    private var itemListener: ((CouponVH, CouponItem) -> Unit)? = null

    /** Runs on every bind, before the row is filled, so the row's views can be wired per item. */
    fun setItemListener(listener: (CouponVH, CouponItem) -> Unit) {
        itemListener = listener
    }

    /**
     * Overridden so rows use CouponVH with its binding instead of the default holder.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): CouponVH =
        CouponVH(ItemCouponBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun convert(holder: CouponVH, item: CouponItem) {
        itemListener?.invoke(holder, item)
        holder.binding.apply {
            tvParValue.text = item.parValueShow
            tvName.text = item.couponName
            tvCondition.text = item.conditionsUseShow
            tvScope.text = item.applicableExplain
            // Missing ends are dropped: with start and end it shows "start - end", with only one
            // it shows that one alone, and with neither the line is empty.
            tvValidTime.text = listOfNotNull(item.couponEffectiveStart, item.couponEffectiveEnd).joinToString(" - ")
            tvSubscript.text = item.subscript
            if (item.subscript.isNullOrEmpty()) tvSubscript.gone() else tvSubscript.visible()
            // The text is built only when a shortfall exists; toPlainString keeps a value such as
            // 5E+1 printed as 50.
            tvRequirement.text = item.requirement?.let { "还差￥${it.toPlainString()}可用" }
            // The shortfall shows only on a disabled coupon that has one; an enabled coupon hides
            // it even when it is set.
            if (item.requirement == null || item.enable) tvRequirement.gone() else tvRequirement.visible()
            ivCheck.isSelected = item.selected
            root.alpha = if (item.enable) 1f else 0.5f
        }
    }

    class CouponVH(val binding: ItemCouponBinding) : BaseViewHolder(binding.root)
}
