/*
 * Adapter styling; textColor is mutable so themes can replace it.
 */
package cn.elnonia.app.create.cvm

import android.graphics.drawable.Drawable

data class CvmAdapterTheme(val bgDrawable: Drawable, var textColor: Int)
