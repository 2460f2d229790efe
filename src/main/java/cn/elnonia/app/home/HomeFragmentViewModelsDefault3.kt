/*
 * Supplies the ViewModelStore of the lazily resolved owner; the first invoke forces the Lazy, so
 * the owner is resolved then.
 */
package cn.elnonia.app.home

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

@Suppress(
    "FunctionName",
    "UNCHECKED_CAST",
)
class HomeFragmentViewModelsDefault3(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore =
        ownerDelegate.value.viewModelStore
}
