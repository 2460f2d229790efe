/*
 * Each invoke returns the fragment it was built with, acting as a fragment producer.
 */
package cn.elnonia.app.home

import androidx.fragment.app.Fragment

@Suppress("DEPRECATION")
class HomeFragmentViewModelsDefault1(
    private val thisViewModels: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment = thisViewModels
}
