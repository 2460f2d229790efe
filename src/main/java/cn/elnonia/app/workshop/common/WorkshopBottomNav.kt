/*
 * attach fills a four-tab CommonTabLayout from parallel title and icon arrays, marks currentIndex
 * as selected, and installs a listener that turns taps on other tabs into activity switches. Each
 * switch starts the target screen, then finishes the caller and turns off the transition
 * animation, so moving between tabs replaces the current screen instead of stacking a new one on
 * it.
 */
package cn.elnonia.app.workshop.common

import android.app.Activity
import android.util.Log

import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.workshop.workflow.WorkflowListActivity

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.galtator.TabEntity

import java.util.ArrayList

/**
 * 工作台共用底部 tab。把 [CommonTabLayout] 装好数据 / 监听 / 当前选中态。
 *
 * Tap 跳转规则：
 * - 1 跳 [WorkflowListActivity]；0 / 2 / 3 跳 [MainActivity] 对应 tab
 * - 选中本页（[currentIndex]）时 noop，避免抖动
 */
object WorkshopBottomNav {

    fun attach(
        activity: Activity,
        tab: CommonTabLayout?,
        currentIndex: Int,
    ) {
        // A missing tab view is logged with the activity's class name and the bar is left
        // unconfigured, so a screen without the view does not crash.
        if (tab == null) {
            Log.w("WorkshopBottomNav", "attach: tab view is null on ${activity::class.java.simpleName}")
            return
        }
        val titles = arrayOf(
            activity.getString(R.string.cloud_vm),
            activity.getString(R.string.ai_tasks),
            activity.getString(R.string.discover),
            activity.getString(R.string.mine),
        )
        val icons = intArrayOf(
            R.drawable.ic_nav_home_unselected,
            R.drawable.ic_nav_tasks_unselected,
            R.drawable.ic_nav_discover_unselected,
            R.drawable.ic_nav_mine_unselected,
        )
        val iconsSelected = intArrayOf(
            R.drawable.ic_nav_home_selected,
            R.drawable.ic_nav_tasks_selected,
            R.drawable.ic_nav_discover_selected,
            R.drawable.ic_nav_mine_selected,
        )
        val entities = ArrayList<CustomTabEntity>()
        // titles, icons and iconsSelected are read by the same index, so all three must keep the
        // same order and length; the loop runs over titles.indices, and a shorter icon array would
        // throw here.
        for (i in titles.indices) {
            entities.add(TabEntity(titles[i], iconsSelected[i], icons[i]))
        }
        tab.setTabData(entities)
        tab.setIconWidth(28F)
        tab.setIconHeight(28F)
        // The same currentIndex sets the highlighted tab and, in the listener below, marks which
        // tap to ignore.
        tab.setCurrentTab(currentIndex)
        tab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                if (position == currentIndex) return
                when (position) {
                    0 -> {
                        // 返回 MainActivity 首页 tab
                        MainActivity.startMainActivityActivity(activity, position)
                        activity.finish()
                        // Called after finish so that the switch shows no enter or exit animation.
                        activity.overridePendingTransition(0, 0)
                    }
                    1 -> {
                        // Skipped when the caller already is a WorkflowListActivity, so tapping
                        // tab 1 there does nothing even if a different currentIndex was passed.
                        if (activity !is WorkflowListActivity) {
                            WorkflowListActivity.start(activity)
                            activity.finish()
                            activity.overridePendingTransition(0, 0)
                        }
                    }
                    2 -> {
                        // 发现 tab：返回 MainActivity 对应 tab
                        MainActivity.startMainActivityActivity(activity, position)
                        activity.finish()
                        activity.overridePendingTransition(0, 0)
                    }
                    3 -> {
                        // 我的 tab：返回 MainActivity 对应 tab
                        MainActivity.startMainActivityActivity(activity, position)
                        activity.finish()
                        activity.overridePendingTransition(0, 0)
                    }
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }
}
