/*
 * Binds a fixed list of coupons into RecyclerView rows inflated from a view binding. Each holder
 * fills its text fields from RedEnvelopeCouponPresentation, shrinks the currency or discount
 * symbol in the amount text, and removes the bottom gap after the final row.
 */
package cn.elnonia.app.dialog

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemRedEnvelopeCouponBinding

class RedEnvelopeCouponAdapter(
    private val coupons: List<RedEnvelopeCoupon>
) : RecyclerView.Adapter<RedEnvelopeCouponAdapter.CouponViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {
        val binding = ItemRedEnvelopeCouponBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return CouponViewHolder(binding)
    }

    /**
     * RecyclerView supplies a position between 0 and getItemCount() - 1, so the list index is in
     * range.
     */
    override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
        holder.bind(coupons[position])
    }

    override fun getItemCount() = coupons.size

    inner class CouponViewHolder(
        private val binding: ItemRedEnvelopeCouponBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(coupon: RedEnvelopeCoupon) {
            binding.tvAmount.text = styledAmount(coupon)
            binding.tvTitle.text = coupon.title
            binding.tvDescription.text = RedEnvelopeCouponPresentation.description(coupon)
            binding.tvExpiry.text = binding.root.context.getString(
                R.string.red_envelope_coupon_expiry,
                RedEnvelopeCouponPresentation.expiry(coupon)
            )
            // Last item gets no bottom spacing; others get 10dp.
            val params = binding.root.layoutParams as ViewGroup.MarginLayoutParams
            // This compares against the outer adapter's itemCount, so in a list of 5 coupons only
            // position 4 gets 0. On a screen with density 3.0, every other row gets 10 * 3.0 = 30
            // px. The params are assigned back to the view so that the new margin is applied to
            // the layout.
            params.bottomMargin = if (bindingAdapterPosition == itemCount - 1) {
                0
            } else {
                (10 * binding.root.resources.displayMetrics.density).toInt()
            }
            binding.root.layoutParams = params
        }

        /**
         * Scales a leading ¥ and a trailing 折 to 48% of the text size. For "8.5折" only the last
         * character shrinks, and "翻倍" or "--" get no span.
         */
        private fun styledAmount(coupon: RedEnvelopeCoupon): CharSequence {
            val amountText = RedEnvelopeCouponPresentation.amount(coupon)
            val result = SpannableString(amountText)
            if (amountText.startsWith("¥")) {
                result.setSpan(
                    RelativeSizeSpan(SYMBOL_SCALE),
                    0,
                    1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (amountText.endsWith("折")) {
                result.setSpan(
                    RelativeSizeSpan(SYMBOL_SCALE),
                    amountText.lastIndex,
                    amountText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return result
        }
    }

    private companion object {
        const val SYMBOL_SCALE = 0.48f
    }
}
