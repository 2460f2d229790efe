/*
 * Supplies the level-2 theme variant, using the same start, end and center gradient colors as the
 * level-4 theme. Type adapter text comes from the t5_color resource while SKU text uses #886DF3,
 * so the two adapters differ here. The shop adapter keeps the interface default.
 */
package cn.elnonia.app.create.cvm

import android.graphics.Color

import cn.elnonia.app.R

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ResourceUtils

class ZunXiangTheme : CvmTypeTheme {
    override val shopAdapterTheme: CvmAdapterTheme
        get() = super.shopAdapterTheme

    override val themeValue: Int
        get() = 2

    override val bg: CvmGradualTheme
        get() {
            val background = ResourceUtils.getDrawable(R.drawable.selector_cvm_bg)
            background.setLevel(themeValue)
            val color = ColorUtils.getColor(R.color.zun_xiang_start_color)
            val endColor = ColorUtils.getColor(R.color.zun_xiang_end_color)
            val centerColor = ColorUtils.getColor(R.color.zun_xiang_center_color)
            return CvmGradualTheme(background!!, color, endColor, centerColor)
        }
    override val typeAdapterTheme: CvmAdapterTheme
        get() {
            return super.typeAdapterTheme.apply {
                // The color is resolved from resources on every read of this getter rather than
                // being a fixed literal.
                textColor = ColorUtils.getColor(R.color.t5_color)
            }
        }
    override val skuAdapterTheme: CvmAdapterTheme
        get() {
            return super.skuAdapterTheme.apply {
                textColor = Color.parseColor("#886DF3")
            }
        }

}
