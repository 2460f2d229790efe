package cn.elnonia.app.create.cvm

import android.graphics.Color
import cn.elnonia.app.R
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ResourceUtils

class IosTheme : CvmTypeTheme {
    override fun getShopAdapterTheme(): CvmAdapterTheme {
        return super.getShopAdapterTheme()
    }

    override fun getBg(): CvmGradualTheme? {
        val drawable = ResourceUtils.getDrawable(R.drawable.selector_cvm_bg).apply {
            // The drawable level comes from getThemeValue(), so the background varies by theme.
            level = themeValue
        }
        val startColor = ColorUtils.getColor(R.color.zun_xiang_start_color)
        val endColor = ColorUtils.getColor(R.color.zun_xiang_end_color)
        val centerColor = ColorUtils.getColor(R.color.zun_xiang_center_color)
        return CvmGradualTheme(drawable, startColor, endColor, centerColor)
    }

    override fun getTypeAdapterTheme(): CvmAdapterTheme {
        // Type and SKU adapters share the same red text colour.
        return super.getTypeAdapterTheme().apply { textColor = Color.parseColor("#F36D6D") }
    }

    override fun getSkuAdapterTheme(): CvmAdapterTheme {
        return super.getSkuAdapterTheme().apply {
            textColor = Color.parseColor("#F36D6D")
        }
    }

    /**
     * This value is used as the background drawable's level in getBg().
     */
    override fun getThemeValue(): Int {
        return 5
    }
}
