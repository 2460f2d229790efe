// Stand-in for AndroidKTX's ShapeImageView (com.lxj.androidktx.widget): an ImageView clipped to a rounded shape.
package com.lxj.androidktx.widget

import android.content.Context
import android.util.AttributeSet

class ShapeImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RoundImageView(context, attrs, defStyleAttr)
