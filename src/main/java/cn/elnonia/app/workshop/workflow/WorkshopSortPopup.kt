/*
 * Builds an attached sort dropdown at runtime with one text row per option, and shows the option
 * whose value equals currentKey bold in the active colour. Tapping a row dismisses the popup and
 * only then passes that option's value and label to onPick.
 */
package cn.elnonia.app.workshop.workflow

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.elnonia.app.R

import com.lxj.xpopup.core.AttachPopupView

/**
 * 工坊排序下拉：按 options 逐行列出，当前选中项加粗高亮。
 * 点击后关闭弹窗，再以选项的 (value, label) 回调。
 */
class WorkshopSortPopup(
    context: Context,
    private val options: List<Pair<String, String>>,
    private val currentKey: String,
    private val onPick: (value: String, label: String) -> Unit
) : AttachPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.layout_ws_sort_popup

    override fun onCreate() {
        super.onCreate()
        val container = findViewById<LinearLayout>(R.id.sortPopupContainer)
        // Converts dp to pixels; at density 3.0, 16dp padding becomes 48px and 44dp rows become
        // 132px, with toInt dropping any fraction.
        val density = resources.displayMetrics.density
        val sidePad = (16 * density).toInt()
        val rowHeight = (44 * density).toInt()
        options.forEach { (value, label) ->
            val isSelected = value == currentKey
            val item = TextView(context).apply {
                text = label
                textSize = 14f
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (isSelected) R.color.ws_capsule_tab_active else R.color.ws_ink
                    )
                )
                typeface = if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                gravity = Gravity.CENTER_VERTICAL
                setPadding(sidePad, 0, sidePad, 0)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    rowHeight
                )
                // onPick runs after the dismiss completes, so the caller acts once the popup is
                // gone.
                setOnClickListener { dismissWith { onPick(value, label) } }
            }
            container.addView(item)
        }
    }
}
