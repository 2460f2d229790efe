/*
 * Binds each VoucherResponse into an item_voucher row. onCreateDefViewHolder inflates the binding
 * and saves the layout's default tvWhereToUse text and ivDouble drawable in their tags. convert
 * then fills in the name and the remaining time, and picks which views show by couponType. For
 * types that show a value, displayNumberAsImages turns parValue into a short number string and
 * draws it as one ImageView per character inside llContainer, using charToResMap. Rows are
 * recycled, so every bind restores the where-to-use text from its tag, and each branch sets the
 * visibility of ivDouble, tvRightTop, iv5 and llContainer explicitly.
 */
package cn.elnonia.app.home

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemVoucherBinding
import cn.elnonia.app.service.vo.VoucherResponse
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.androidktx.core.dp2px
import com.galtator.utils.gone
import com.galtator.utils.visible
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt

class VoucherAdapter :
    BaseQuickAdapter<VoucherResponse, VoucherVh>(R.layout.item_voucher) {

    // 数字到资源ID的映射
    private val charToResMap = mapOf(
        '0' to R.mipmap.number_0,
        '1' to R.mipmap.number_1,
        '2' to R.mipmap.number_2,
        '3' to R.mipmap.number_3,
        '4' to R.mipmap.number_4,
        '5' to R.mipmap.number_5,
        '6' to R.mipmap.number_6,
        '7' to R.mipmap.number_7,
        '8' to R.mipmap.number_8,
        '9' to R.mipmap.number_9,
        '.' to R.mipmap.point
    )
    private val TAG = VoucherAdapter::class.java.simpleName

    override fun convert(
        viewHolder: VoucherVh,
        entity: VoucherResponse
    ) {
        viewHolder.binding.tvDes.text = entity.couponName.toString()
        // setTextSize with a bare float is in sp, so the description is forced to 16 sp on every
        // bind.
        viewHolder.binding.tvDes.textSize = 16f
        //剩余有效期
        viewHolder.binding.tvLeftTime.text = "${displayTime(entity)}后失效"
        // Restores the layout's default text saved in onCreateDefViewHolder, since a recycled row
        // may still carry the fixed hint that the type 5 branch sets.
        viewHolder.binding.tvWhereToUse.text = viewHolder.binding.tvWhereToUse.tag as? CharSequence
        // Type 1 shows the full-discount icon in ivDouble. Types 2, 3 and unknown types show the
        // number with the yuan or zhe unit in iv5. Type 5 shows ivDouble's default drawable and a
        // fixed hint.
        when (entity.couponType) {
            1 -> {
                viewHolder.binding.ivDouble.visible()
                viewHolder.binding.ivDouble.setImageResource(R.drawable.icon_full_discount)
                // For type 1 displayNumberAsImages falls to its default value and draws "0", and
                // llContainer is then hidden below.
                displayNumberAsImages(viewHolder.binding.llContainer, entity)
                viewHolder.binding.tvRightTop.gone()
                viewHolder.binding.iv5.gone()
                viewHolder.binding.llContainer.gone()
            }

            2 -> {
                viewHolder.binding.ivDouble.gone()
                displayNumberAsImages(viewHolder.binding.llContainer, entity)
                viewHolder.binding.tvRightTop.visible()
                viewHolder.binding.iv5.visible()
                viewHolder.binding.iv5.setImageResource(R.mipmap.yuan)
                viewHolder.binding.llContainer.visible()
            }

            3 -> {
                viewHolder.binding.ivDouble.gone()
                viewHolder.binding.tvRightTop.visible()
                displayNumberAsImages(viewHolder.binding.llContainer, entity)
                viewHolder.binding.iv5.visible()
                viewHolder.binding.iv5.setImageResource(R.mipmap.zhe)
                viewHolder.binding.llContainer.visible()
            }

            5 -> {
                viewHolder.binding.iv5.gone()
                viewHolder.binding.tvRightTop.gone()
                viewHolder.binding.ivDouble.visible()
                // Puts back the drawable captured at inflation, replacing a full-discount icon
                // that a recycled row may still show.
                viewHolder.binding.ivDouble.setImageDrawable(viewHolder.binding.ivDouble.tag as? Drawable)
                viewHolder.binding.llContainer.gone()
                viewHolder.binding.tvWhereToUse.text = "下单后,免费体验时长可翻倍"
            }

            else -> {
                viewHolder.binding.ivDouble.gone()
                viewHolder.binding.tvRightTop.visible()
                displayNumberAsImages(viewHolder.binding.llContainer, entity)
                viewHolder.binding.iv5.visible()
                viewHolder.binding.iv5.setImageResource(R.mipmap.yuan)
                viewHolder.binding.llContainer.visible()
            }
        }
    }

    /**
     * Parses couponEffectiveEnd as "yyyy-MM-dd HH:mm:ss" in the default locale and formats the
     * time left until then. A missing or unparsable date leaves endTime at 0, and a past end is
     * clamped to 0, so both cases print "00:00".
     */
    private fun displayTime(entity: VoucherResponse): String {
        var endTime: Long = 0
        try {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            endTime = dateFormat.parse(entity.couponEffectiveEnd)?.time ?: 0
        } catch (e: Exception) {
        }
        Log.e(TAG, "displayTime: end = ${endTime}")
        val currentTime = System.currentTimeMillis()
        val remainingTime = max(0L, endTime - currentTime)
        // 计算剩余时间的各个部分
        val day = (remainingTime / (1000 * 60 * 60 * 24)).toInt()
        val hour = (remainingTime % (1000 * 60 * 60 * 24) / (1000 * 60 * 60)).toInt()
        val minute = (remainingTime % (1000 * 60 * 60) / (1000 * 60)).toInt()
        val second = (remainingTime % (1000 * 60) / (1000)).toInt()
        var time = ""
        if (day > 0) {
            time = "${day}天${hour}时"
        } else {
            // Under a day the format is hours:minutes with no zero padding, so 3,900,000 ms gives
            // "1:5". Under an hour it is zero-padded mm:ss.
            if (hour > 0) {
                time = "${hour}:${minute}"
            } else {
                val minuteStr = "%02d".format(minute)
                val secondStr = "%02d".format(second)
                time = "$minuteStr:$secondStr"
            }
        }
        return time
    }


    override fun onCreateDefViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VoucherVh {
        val view = ItemVoucherBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The tags keep the layout's defaults so convert can restore them after type-specific
        // overrides on recycled views.
        view.tvWhereToUse.tag = view.tvWhereToUse.text
        view.ivDouble.tag = view.ivDouble.drawable
        return VoucherVh(view)
    }


    /**
     * Derives the value from parValue: divided by 100 for type 2 and by 10 for type 3. Any other
     * type, or a null parValue, gives 0. The result is rounded to one decimal, and a whole number
     * drops ".0"; e.g. type 2 with 1250 gives "12.5", and type 3 with 80 gives "8". Old images are
     * removed before drawing so a recycled container does not keep the previous digits.
     */
    private fun displayNumberAsImages(numberContainer: LinearLayout, entity: VoucherResponse) {

        // 转换为字符串（移除可能存在的科学计数法表示）
        val numberStr = when (entity.couponType) {
            2 -> {
                entity.parValue?.div(100.0) ?: 0.0
            }

            3 -> {
                entity.parValue?.div(10.0) ?: 0.0
            }

            else -> {
                0.0
            }
        }.let { doubleValue ->

            // 四舍五入到一位小数
            val rounded = (doubleValue * 10).roundToInt() / 10.0

            // 判断是整数还是一位小数
            if (rounded == rounded.toLong().toDouble()) {
                // 整数格式
                rounded.toLong().toString()
            } else {
                // 一位小数格式
                String.format(Locale.US, "%.1f", rounded)
            }
        }
        // 移除之前添加的所有图片视图
        numberContainer.removeAllViews()
        Log.e(TAG, "numberStr内容: [$numberStr], 长度: ${numberStr.length}")

        // 逐个添加数字图片
        for ((index, char) in numberStr.withIndex()) {
            Log.e(TAG, "displayNumberAsImages: ${char}")
            val resId = charToResMap[char] ?: continue // 跳过无效字符

            //最后一个元素不加间隔
            val margin = if (index != numberStr.length - 1) SizeUtils.dp2px(2f) else 0
            // 创建并添加图片视图
            val imageView = ImageView(context).apply {
                setImageResource(resId)
                layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // Every character except the last gets a 2 dp gap on its right.
                        rightMargin = margin
                        // The decimal-point image is pushed 25 dp down from the top of the row,
                        // while digit images keep a zero top margin.
                        if (char == '.') {
                            topMargin = dp2px(25f)
                        } else {
                            topMargin = 0
                        }
                    }
            }
            numberContainer.addView(imageView)
        }
    }
}

/**
 * Keeps the generated binding so convert can reach the row's views directly; the binding root
 * becomes the item view.
 */
class VoucherVh(val binding: ItemVoucherBinding) : BaseViewHolder(binding.root)
