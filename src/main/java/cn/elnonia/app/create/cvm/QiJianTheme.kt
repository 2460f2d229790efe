/*
 * Supplies the level-3 theme variant. The shared background drawable is switched to that level and
 * paired with a start/end gradient. The type and SKU adapters take #9E7529 text on top of the
 * interface defaults. The shop adapter keeps the default.
 */
package cn.elnonia.app.create.cvm

import android.graphics.Color

import cn.elnonia.app.R

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ResourceUtils

class QiJianTheme : CvmTypeTheme {
    override val shopAdapterTheme: CvmAdapterTheme
        get() = super.shopAdapterTheme
    override val themeValue: Int
        get() = 3
    override val bg: CvmGradualTheme
        get() {
            val background = ResourceUtils.getDrawable(R.drawable.selector_cvm_bg)
            // The level decides which state of the shared drawable shows, and it reads themeValue
            // so the two cannot drift apart.
            background.setLevel(themeValue)
            val color = ColorUtils.getColor(R.color.zun_xiang_start_color)
            val endColor = ColorUtils.getColor(R.color.zun_xiang_end_color)
            // Only start and end colors are passed, so this variant has no center color, unlike
            // the level 2 and level 4 themes.
            return CvmGradualTheme(background!!, color, endColor)
        }
    override val typeAdapterTheme: CvmAdapterTheme
        get() {
            return super.typeAdapterTheme.apply {
                textColor = Color.parseColor("#9E7529")
            }
        }
    override val skuAdapterTheme: CvmAdapterTheme
        get() {
            return super.skuAdapterTheme.apply {
                textColor = Color.parseColor("#9E7529")
            }
        }
}
