/*
 * Calls the owner producer and casts its result to ViewModelStoreOwner, so a result of another
 * type throws ClassCastException.
 */
package cn.elnonia.app.home

import androidx.lifecycle.ViewModelStoreOwner

@Suppress("FunctionName")
class HomeFragmentViewModelsDefault2(
    private val ownerProducer: Function0<Any>,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer.invoke() as ViewModelStoreOwner
}
