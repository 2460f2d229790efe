/*
 * Supplies the level-4 theme variant. The shared background drawable is set to that level and
 * paired with a three-color gradient of start, end and center colors. The type and SKU adapters
 * both take #886DF3 text on top of the interface defaults. The shop adapter is left unchanged.
 */
package cn.elnonia.app.create.cvm

import android.graphics.Color

import cn.elnonia.app.R

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ResourceUtils

class ZhiZunTheme : CvmTypeTheme {
    override val shopAdapterTheme: CvmAdapterTheme
        get() = super.shopAdapterTheme
    override val themeValue: Int
        get() = 4
    override val bg: CvmGradualTheme
        get() {
            val background = ResourceUtils.getDrawable(R.drawable.selector_cvm_bg)
            // Level 4 selects this variant's state of the shared drawable.
            background.setLevel(themeValue)
            val color = ColorUtils.getColor(R.color.zun_xiang_start_color)
            val endColor = ColorUtils.getColor(R.color.zun_xiang_end_color)
            val centerColor = ColorUtils.getColor(R.color.zun_xiang_center_color)
            return CvmGradualTheme(background!!, color, endColor, centerColor)
        }
    override val typeAdapterTheme: CvmAdapterTheme
        get() {
            return super.typeAdapterTheme.apply {
                textColor = Color.parseColor("#886DF3")
            }
        }
    override val skuAdapterTheme: CvmAdapterTheme
        get() {
            return super.skuAdapterTheme.apply {
                textColor = Color.parseColor("#886DF3")
            }
        }
}
