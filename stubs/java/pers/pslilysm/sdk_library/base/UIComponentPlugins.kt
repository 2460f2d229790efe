// Stand-in for sdk_library's UIComponentPlugins (pers.pslilysm.sdk_library.base): reuses the pages a ViewPager2 already restored.
package pers.pslilysm.sdk_library.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import pers.pslilysm.sdk_library.util.reflection.ReflectionUtil

object UIComponentPlugins {
    /** Finds the fragment already held for the page at an index. */
    fun interface FragmentFinder {
        fun find(fm: FragmentManager, index: Int): Fragment?
    }

    /** FragmentStateAdapter tags its pages "f" + item id, the id being the position by default. */
    private val sViewPager2Finder = FragmentFinder { fm, index -> fm.findFragmentByTag("f$index") }

    @JvmStatic
    fun getSViewPager2Finder(): FragmentFinder = sViewPager2Finder

    /** The fragment [finder] finds for [index] when it is a [clazz], else a new [clazz]. */
    @JvmStatic
    fun <T : Fragment> findOrCreateFmt(clazz: Class<T>, finder: FragmentFinder, fm: FragmentManager, index: Int): T {
        val found = finder.find(fm, index)
        return if (clazz.isInstance(found)) clazz.cast(found)!! else ReflectionUtil.newInstance(clazz)
    }
}
