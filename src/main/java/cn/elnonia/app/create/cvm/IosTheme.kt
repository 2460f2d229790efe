/*
 * Supplies a CvmTypeTheme whose background pairs a level-set drawable with three gradient colors,
 * and whose type and SKU adapter themes use a red text color on top of super's values.
 */
package cn.elnonia.app.create.cvm

import android.graphics.Color
import cn.elnonia.app.R
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ResourceUtils

class IosTheme : CvmTypeTheme {
    override val shopAdapterTheme: CvmAdapterTheme
        get() = super.shopAdapterTheme

    /**
     * Each read builds a new CvmGradualTheme from the drawable and the start, end and center
     * colors.
     */
    override val bg: CvmGradualTheme? get() {
        val drawable = ResourceUtils.getDrawable(R.drawable.selector_cvm_bg).apply {
            // The level comes from themeValue, so changing that getter changes the background's
            // level.
            level = themeValue
        }
        val startColor = ColorUtils.getColor(R.color.zun_xiang_start_color)
        val endColor = ColorUtils.getColor(R.color.zun_xiang_end_color)
        val centerColor = ColorUtils.getColor(R.color.zun_xiang_center_color)
        return CvmGradualTheme(drawable, startColor, endColor, centerColor)
    }

    override val typeAdapterTheme: CvmAdapterTheme get() {
        // Only textColor is changed; other fields keep super's values.
        return super.typeAdapterTheme.apply { textColor = Color.parseColor("#F36D6D") }
    }

    override val skuAdapterTheme: CvmAdapterTheme get() {
        return super.skuAdapterTheme.apply {
            textColor = Color.parseColor("#F36D6D")
        }
    }

    /**
     * This value is used as the background drawable's level in bg.
     */
    override val themeValue: Int get() {
        return 5
    }
}
