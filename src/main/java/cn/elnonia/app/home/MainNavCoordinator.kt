/*
 * Keeps a tab bar and a ViewPager2 on the same position, with the pager as the source of truth.
 * After attach, every page selection updates the tab and calls onTabSelected. Tab taps only move
 * the pager, and reselecting a tab calls onTabReselected.
 */
package cn.elnonia.app.home

import androidx.viewpager2.widget.ViewPager2
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener

class MainNavCoordinator(
    private val tabLayout: CommonTabLayout,
    private val viewPager: ViewPager2,
) {
    var onTabSelected: ((Int) -> Unit)? = null
    var onTabReselected: ((Int) -> Unit)? = null

    fun attach() {
        // Swiping is off, so pages change only through tab taps or setCurrentTab.
        viewPager.isUserInputEnabled = false
        viewPager.offscreenPageLimit = 1

        viewPager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    if (tabLayout.currentTab != position) {
                        tabLayout.currentTab = position
                    }
                    onTabSelected?.invoke(position)
                }
            },
        )

        tabLayout.setOnTabSelectListener(
            object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    if (viewPager.currentItem != position) {
                        // Jumps without animation; the pager callback then updates the tab and
                        // calls onTabSelected.
                        viewPager.setCurrentItem(position, false)
                    }
                }

                override fun onTabReselect(position: Int) {
                    onTabReselected?.invoke(position)
                }
            },
        )
    }

    fun setCurrentTab(position: Int, smooth: Boolean = false) {
        // The tab is also set directly, so it is correct even before attach registers the pager
        // callback.
        viewPager.setCurrentItem(position, smooth)
        if (tabLayout.currentTab != position) {
            tabLayout.currentTab = position
        }
    }
}
