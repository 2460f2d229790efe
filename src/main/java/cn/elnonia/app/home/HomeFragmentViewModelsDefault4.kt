/*
 * Chooses the CreationExtras used when a view model is created.
 */
package cn.elnonia.app.home

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

@Suppress(
    "FunctionName",
    "UNCHECKED_CAST",
)
class HomeFragmentViewModelsDefault4(
    private val extrasProducer: Function0<CreationExtras>?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // The producer's extras win when the producer is present, then the owner's default extras
        // if the owner has a default factory, and CreationExtras.Empty otherwise.
        return extrasProducer?.invoke() ?: ((ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty)
    }
}
