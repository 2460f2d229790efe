/*
 * Checks whether something is overdue and can accept an overdue callback.
 */
package cn.elnonia.app.helper.overdue

interface Overdue {

    fun isOverdue(): Boolean

    fun setOverdueCallback(callback: OverdueCallback) {


    }
}
