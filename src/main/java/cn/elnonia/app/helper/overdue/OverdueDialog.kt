/*
 * Alert dialog with a title, a message and two buttons, set up by chained setters that each return
 * the same dialog.
 */
package cn.elnonia.app.helper.overdue

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import cn.elnonia.app.R
import cn.elnonia.app.home.attachToTextView

import com.galtator.pro.view.BaseAlertDialogKt

class OverdueDialog: BaseAlertDialogKt{

    /**
     * Every constructor sets the same dialog_overdue layout, so the setters below can find their
     * views in contentView.
     */
    constructor(context: Context): super(context){
        setDialogContentView(R.layout.dialog_overdue)
    }

    constructor(context: Context, themeResId: Int): super(context, themeResId){
        setDialogContentView(R.layout.dialog_overdue)
    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?): super(context, cancelable, cancelListener){
        setDialogContentView(R.layout.dialog_overdue)
    }



    fun setDialogTitle(title: String?): OverdueDialog {
        // contentView may be null, in which case null is passed on to attachToTextView.
        val tvTitle = contentView?.findViewById<TextView>(R.id.tv_title)
        title.attachToTextView(tvTitle)
        return this
    }

    fun setDialogMessage(message: String?): OverdueDialog {
        val tvContent = contentView?.findViewById<TextView>(R.id.tv_message)
        message.attachToTextView(tvContent)
        return this
    }

    fun setDialogCancel(cancelText: String?, block: (View) -> Unit): OverdueDialog {
        val tvCancel = contentView?.findViewById<TextView>(R.id.tv_cancel)
        // The listener only forwards the clicked view to block. It does not close the dialog, so
        // callers close it themselves.
        tvCancel?.setOnClickListener { block(it) }
        cancelText.attachToTextView(tvCancel)
        return this
    }

    fun setDialogConfirm(confirmText: String?, block: (View) -> Unit): OverdueDialog {
        // The confirm control is an AppCompatButton in the layout, unlike the TextView used for
        // cancel.
        val tvConfirm = contentView?.findViewById<AppCompatButton>(R.id.btn_confirm)
        tvConfirm?.setOnClickListener { block(it) }
        confirmText.attachToTextView(tvConfirm)
        return this
    }
}
