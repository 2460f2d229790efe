/*
 * Provides theme 1 for CVM screens: a gradient background from one selector drawable and three
 * color resources, plus adapter themes from the interface defaults with some text colors replaced.
 */
package cn.elnonia.app.create.cvm

import android.graphics.Color
import cn.elnonia.app.R
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ResourceUtils

class ChangXiangTheme : CvmTypeTheme {
    override val themeValue = 1

    /**
     * A new gradient theme is built on each read, with the drawable's level set to themeValue.
     */
    override val bg
        get() = CvmGradualTheme(
            ResourceUtils.getDrawable(R.drawable.selector_cvm_bg).apply { level = themeValue },
            ColorUtils.getColor(R.color.chang_xiang_start_color),
            ColorUtils.getColor(R.color.chang_xiang_end_color),
            ColorUtils.getColor(R.color.chang_xiang_center_color)
        )

    // 适配器
    override val typeAdapterTheme
        get() = super.typeAdapterTheme.apply {
            this.textColor = ColorUtils.getColor(R.color.t5_color)
        }
    override val shopAdapterTheme
        get() = super.shopAdapterTheme
    override val skuAdapterTheme
        get() = super.skuAdapterTheme.apply { this.textColor = Color.parseColor("#497FFF") }
}
