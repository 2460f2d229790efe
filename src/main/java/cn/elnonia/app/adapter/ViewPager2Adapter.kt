/*
 * Serves a caller-supplied list of fragments to a ViewPager2, one page per list entry in list
 * order. The three constructors differ only in which host the pages attach to: an activity, a
 * parent fragment, or a fragment manager with a lifecycle.
 */
package cn.elnonia.app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPager2Adapter : FragmentStateAdapter {
    private val mFragments: List<Fragment>

    constructor(fragmentActivity: FragmentActivity, mFragments: List<Fragment>) : super(fragmentActivity) {
        this.mFragments = mFragments
    }

    constructor(fragment: Fragment, mFragments: List<Fragment>) : super(fragment) {
        this.mFragments = mFragments
    }

    constructor(fragmentManager: FragmentManager, lifecycle: Lifecycle, mFragments: List<Fragment>) : super(fragmentManager, lifecycle) {
        this.mFragments = mFragments
    }

    override fun createFragment(position: Int): Fragment {
        // Hands back the instance stored at this index rather than building one; a position
        // outside 0 until size throws IndexOutOfBoundsException.
        return mFragments[position]
    }

    override fun getItemCount(): Int {
        return mFragments.size
    }
}
