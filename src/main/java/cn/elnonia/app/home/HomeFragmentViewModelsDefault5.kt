/*
 * Supplies the ViewModelProvider.Factory for a view model and prefers the owner's default factory.
 */
package cn.elnonia.app.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

@Suppress(
    "FunctionName",
    "UNCHECKED_CAST",
)
class HomeFragmentViewModelsDefault5(
    private val thisViewModels: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelProvider.Factory {
    /**
     * If the resolved owner doesn't implement HasDefaultViewModelProviderFactory, the fragment's
     * own default factory is used instead.
     */
    override fun invoke(): ViewModelProvider.Factory = (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: thisViewModels.defaultViewModelProviderFactory
}
