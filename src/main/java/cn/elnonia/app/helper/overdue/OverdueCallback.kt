/*
 * Single-method listener notified when an overdue state is acted on.
 */
package cn.elnonia.app.helper.overdue

interface OverdueCallback {

    fun onOverdue()
}
