/*
 * Binds one CloudGood to a product card: name, price, blurb, recommend text, game icons, up to
 * three coupon chips and a logo. Taps on the card are reported through Callback. setData may run
 * many times on the same view, so the icon list, the chips and the click listener are reset on
 * each call instead of being added to.
 */
package cn.elnonia.app.create.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.sub.GameIconAdapter
import cn.elnonia.app.create.adapter.sub.StringItemCallback
import cn.elnonia.app.databinding.ItemCvmCloudPhoneBinding
import cn.elnonia.app.service.vo.CloudGood
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.lxj.androidktx.core.visibleOrGone
import com.galtator.utils.GlideUtils
import com.galtator.utils.ex.runNullOrEmptyPower
import com.galtator.utils.ex.runRecommendContent
import com.galtator.utils.gone
import com.galtator.utils.visible

class CvmItemCloudPhoneView : BaseCvmView {

    interface Callback {
        fun onClickCreate(cloudGood: CloudGood)
    }

    private val mBinding: ItemCvmCloudPhoneBinding

    /**
     * Created once per view and reused across binds. setDiffNewData relies on the diff callback
     * set here.
     */
    private val mGameIconAdapter by lazy {
        GameIconAdapter().apply {
            setDiffCallback(StringItemCallback())
        }
    }

    var callback: Callback? = null

    constructor(context: Context) : super(context) {
        mBinding = ItemCvmCloudPhoneBinding.inflate(LayoutInflater.from(context), this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mBinding = ItemCvmCloudPhoneBinding.inflate(LayoutInflater.from(context), this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mBinding = ItemCvmCloudPhoneBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setData(cloudGood: CloudGood) = mBinding.run {
        tvType.text = cloudGood.goodName.toString()
        // tvPrice is set again in the first branch of runNullOrEmptyPower below. The second branch
        // hides the price view instead.
        tvPrice.text = cloudGood.guidePrice.toString()
        cloudGood.guidePrice.runNullOrEmptyPower({
            tvPrice.text = it.toString()
            tvPrice.visible()
        }, {
            tvPrice.gone()
        })
        tvDesc.text = cloudGood.goodBlurb.toString()

        // Reassigned on every bind, but it is the same lazy adapter, so its data stays until
        // setDiffNewData replaces it.
        rvGameIcon.adapter = mGameIconAdapter
        cloudGood.recommendContent.runRecommendContent(tvCountLimit)

        // A null gameIcons list takes the elvis branch, which also pushes an empty list.
        cloudGood.gameIcons?.let { icons ->
            val urls = icons.map { it.url }
                .toMutableList()
            // The list is always pushed, so an empty list clears the icons from the
            // previous bind.
            mGameIconAdapter.setDiffNewData(urls)
        } ?: mGameIconAdapter.setDiffNewData(mutableListOf())

        // Chips are created, not reused, so the old ones must be removed first or they would pile
        // up on each rebind.
        llCouponTexts.removeAllViews()
        llCouponTexts.setDividerPadding(ConvertUtils.dp2px(4f))
        val couponNames = cloudGood.couponNames
        if (couponNames?.isNotEmpty() == true) {
            couponNames
                .take(3)
                .forEach {
                    llCouponTexts.addView(TextView(context).apply {
                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            marginEnd = ConvertUtils.dp2px(8f)
                        }
                        setPadding(
                            ConvertUtils.dp2px(8f),
                            ConvertUtils.dp2px(4f),
                            ConvertUtils.dp2px(8f),
                            ConvertUtils.dp2px(4f)
                        )
                        // This sets an 8dp right margin, matching marginEnd above in left-to-right
                        // layouts, with zero on the other sides.
                        params.setMargins(
                            ConvertUtils.dp2px(0f),
                            ConvertUtils.dp2px(0f),
                            ConvertUtils.dp2px(8f),
                            ConvertUtils.dp2px(0f)
                        )
                        layoutParams = params
                        textSize = 10f
                        setTextColor(ColorUtils.getColor(R.color.white))
                        setBackgroundResource(R.drawable.shape_rect_solid_red_primary_c46)
                        maxLines = 1
                        text = it
                    })
                }
        }
        // Hides the chip row for a null or empty coupon list, so no empty strip is left.
        llCouponTexts.visibleOrGone(!couponNames.isNullOrEmpty())

        GlideUtils.load(ivMonthLogo, cloudGood.androidVersionAvatar, R.mipmap.gallery, R.mipmap.gallery)

        // The listener is replaced on each bind and captures that bind's cloudGood, so a tap
        // reports the latest item.
        root.setOnClickListener {
            callback?.onClickCreate(cloudGood)
        }
    }

}
