/*
 * Base for overdue checkers bound to a context and a CloudVM, storing the callback that subclasses
 * invoke.
 */
package cn.elnonia.app.helper.overdue

import android.content.Context

import com.galtator.bean.cvm.CloudVM

abstract class OverdueVm(
    val context: Context,
    val cloudVM: CloudVM
) : Overdue, OverdueCallback {

    protected var callback: OverdueCallback? = null

    override fun setOverdueCallback(callback: OverdueCallback) {
        super.setOverdueCallback(callback)
        this.callback = callback
    }

}
