package cn.elnonia.app.create.cvm

import androidx.lifecycle.Observer

internal class ComboPurchaseDetailPopupObserver(private val function:(Any?) -> Unit): Observer<Any> {
    override fun onChanged(value: Any) {
        function(value)
    }

    // Two wrappers of the same function are the same observer
    override fun equals(other: Any?): Boolean =
        other is ComboPurchaseDetailPopupObserver && function == other.function

    /**
     * Hashes only the wrapped function, so wrappers that are equal also hash equally.
     */
    override fun hashCode(): Int = function.hashCode()
}
