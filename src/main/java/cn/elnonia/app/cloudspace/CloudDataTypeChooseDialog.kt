package cn.elnonia.app.cloudspace

import android.content.Context
import cn.elnonia.app.R
import com.britenia.ability.utils.ResUtil
import com.galtator.utils.text.TextUtil

/**
 * Type filter of the backup history: all (0), backup (1) or recovery (2). The current filter is
 * given as the history's task type, 4 for backup and 3 for recovery, null for all.
 */
class CloudDataTypeChooseDialog(private val context: Context) {
    private var currentType: Int? = null
    private var typeClickListener: ((Int) -> Unit)? = null

    fun setCurrentType(taskType: Int?): CloudDataTypeChooseDialog {
        currentType = taskType
        return this
    }

    fun setTypeClickListener(listener: (taskType: Int) -> Unit): CloudDataTypeChooseDialog {
        typeClickListener = listener
        return this
    }

    fun showDialog() {
        val selected = when (currentType) {
            4 -> 1
            3 -> 2
            else -> 0
        }
        val dialog = ListOptionDialog(context)
        listOf(R.string.vbean_history_type_all, R.string.backup, R.string.recovery).forEachIndexed { index, text ->
            val color = if (index == selected) R.color.primary else R.color.t2_color
            dialog.addItem(TextUtil.getTextOfTextColor(ResUtil.getString(text), ResUtil.getColor(color)))
        }
        dialog.setItemClickListener { _, index ->
            typeClickListener?.invoke(index)
            false
        }.showDialog()
    }
}
