package cn.elnonia.app.create.cvm

import cn.elnonia.app.R
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ResourceUtils

/**
 * 机型等级主题：背景渐变与各适配器（型号、套餐、配置）选中样式。
 *
 * The adapter themes are getters, so each read builds a new [CvmAdapterTheme]; the selected
 * background is the shared selector drawable at this theme's level.
 */
interface CvmTypeTheme {
    val themeValue: Int

    val bg: CvmGradualTheme?

    val typeAdapterTheme: CvmAdapterTheme
        get() = selectedAdapterTheme()

    val shopAdapterTheme: CvmAdapterTheme
        get() = selectedAdapterTheme()

    val skuAdapterTheme: CvmAdapterTheme
        get() = selectedAdapterTheme()

    private fun selectedAdapterTheme() = CvmAdapterTheme(
        ResourceUtils.getDrawable(R.drawable.selector_cvm_item_selected_bg).apply { level = themeValue },
        ColorUtils.getColor(R.color.t2_color)
    )
}
