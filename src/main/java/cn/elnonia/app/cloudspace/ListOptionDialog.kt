/*
 * Shows a dialog holding a scrolling list of text options and a cancel button, built by chained
 * calls that each return the dialog. Item taps and cancel taps go to the caller's listener, and
 * the dialog dismisses itself unless that listener returns true. The cancel handler is attached
 * when the dialog is shown and reads the stored listener only at tap time.
 */
package cn.elnonia.app.cloudspace

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.pro.view.BaseAnimationDialog

class ListOptionDialog(context: Context) : BaseAnimationDialog(context) {
    class ItemAdapter :
        BaseQuickAdapter<CharSequence, BaseViewHolder>(R.layout.item_text_option, null) {
        override fun convert(holder: BaseViewHolder, item: CharSequence) {
            holder.setText(R.id.text, item)
        }
    }

    private val adapter = ItemAdapter()
    private var listener: ((ListOptionDialog) -> Boolean)? = null

    init {
        setDialogContentView(R.layout.dialog_list_option)
        findViewById<RecyclerView>(R.id.option_list).adapter = adapter
    }

    fun addItem(itemText: CharSequence): ListOptionDialog {
        adapter.addData(itemText)
        return this
    }


    /**
     * Each call replaces the adapter's previous item click handler; the listener receives the
     * tapped row's index.
     */
    fun setItemClickListener(listener: (ListOptionDialog, Int) -> Boolean): ListOptionDialog {
        adapter.setOnItemClickListener { adapter, view, position ->
            if (!listener(this, position)) {
                dismissDialog()
            }
        }
        return this
    }

    fun setCancelClickListener(listener: (ListOptionDialog) -> Boolean): ListOptionDialog {
        this.listener = listener
        return this
    }

    override fun showDialog() {
        setViewClickListener(R.id.cancel) { _, _ ->
            if (listener?.invoke(this) != true) {
                dismissDialog()
            }
        }
        super.showDialog()
    }
}
