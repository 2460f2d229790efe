package cn.elnonia.app.create.cvm

import android.graphics.drawable.Drawable

/**
 * 主题背景：背景图与渐变的起止色；centerColor 为 null 时是两色渐变。
 */
data class CvmGradualTheme(
    val drawable: Drawable,
    val startColor: Int,
    val endColor: Int,
    val centerColor: Int? = null
)
