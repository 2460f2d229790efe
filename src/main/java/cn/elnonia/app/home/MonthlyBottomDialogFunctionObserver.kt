/*
 * Adapts a lambda that takes a nullable value into a LiveData Observer.
 */
package cn.elnonia.app.home

import androidx.lifecycle.Observer

private fun <T : Any> functionObserver(
    function: (t: T?) -> Unit,
): Observer<T> {
    return Observer(function)
}
