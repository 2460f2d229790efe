/*
 * Tests rows of the Mine tab inside MainActivity that start other screens. openMine starts
 * MainActivity with tab argument 3 and waits for a resumed MineFragment, found through nested
 * fragment managers. It drains the intents queued during startup, so later nextStarted calls see
 * only those the test causes. The first test checks that the workshop row sits right after
 * clSection1 in the same parent and opens WorkflowListActivity. The second picks a phone in
 * GroupManageActivity and passes its result back. It then checks that the move screen gets that
 * phone's equipment id and shows the default group.
 */
package cn.elnonia.app.mine

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.activity.GroupManageActivity
import cn.elnonia.app.activity.MoveGroupFragment
import cn.elnonia.app.home.HomeTestKit
import cn.elnonia.app.mine.Steps.settle
import cn.elnonia.app.workshop.workflow.WorkflowListActivity
import com.britenia.baseview.FragmentContainerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.StandInBackend

/** Entries of the Mine tab that lead elsewhere: the workshop row and group edit. */
@RunWith(RobolectricTestRunner::class)
class MineEntriesTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    /** Ends the screens, and lets the profile refresh the Mine tab started (on GlobalScope) land before the next test signs in. */
    @After
    fun closeScreens() {
        Steps.closeAll()
        // The extra second lets the GlobalScope refresh finish before the next test signs in a
        // different user.
        settle(1000)
    }

    private fun openMine(): Pair<MainActivity, MineFragment> {
        val app = RuntimeEnvironment.getApplication()
        // The intent from this start is picked up from the application's shadow just below.
        MainActivity.startMainActivityActivity(app, 3)
        val activity = Steps.open(MainActivity::class.java, shadowOf(app).nextStartedActivity)
        fun all(fa: FragmentActivity): List<Fragment> {
            // Collects each fragment and then, recursively, its child fragments, so a MineFragment
            // nested inside another fragment is still found.
            fun walk(f: Fragment): List<Fragment> = listOf(f) + f.childFragmentManager.fragments.flatMap(::walk)
            return fa.supportFragmentManager.fragments.flatMap(::walk)
        }
        // Waits up to 2000 ms for the tab to be resumed; no assertion follows, so a timeout shows
        // up as a failure further on.
        settle(2000) { all(activity).any { it is MineFragment && it.isResumed } }
        // Pops every queued intent until none is left.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        return activity to all(activity).filterIsInstance<MineFragment>().first()
    }

    @Test
    fun theWorkshopRowStandsBelowTheGrantSectionAndOpensTheWorkflowList() {
        Steps.signIn("13900000101")
        val (activity, mine) = openMine()
        // The row is the text view's parent, the view whose position and click are checked.
        val row = Steps.viewWithText(mine.requireView(), "任务工坊")!!.parent as View
        val column = mine.mBinding.clSection1.parent as android.view.ViewGroup
        // The row's index must be clSection1's index plus one, so it stands directly below that
        // section in the same parent.
        assertEquals(column.indexOfChild(mine.mBinding.clSection1) + 1, column.indexOfChild(row))

        row.performClick()
        assertEquals(WorkflowListActivity::class.java.name, Steps.nextStarted(activity)?.component?.className)
    }

    @Test
    fun groupEditPicksAPhoneAndOpensTheMoveScreenWithIt() {
        val user = Steps.signIn("13900000102")
        val pad = HomeTestKit.phone(user, "编组机")
        val (activity, mine) = openMine()
        mine.mBinding.layGroup.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GroupManageActivity::class.java.name, request.intent.component?.className)
        val manage = Steps.open(GroupManageActivity::class.java, request.intent)
        val list = manage.mBinding.rvGroupManage
        assertTrue(settle { Steps.viewWithText(list, "编组机") != null })

        val name = Steps.viewWithText(list, "编组机")!!
        // Climbs to the item root with id fl_item_group_cvm_root, the view that takes the pick and
        // reveals the button.
        generateSequence(name) { it.parent as? View }.first { it.id == R.id.fl_item_group_cvm_root }.performClick()
        assertTrue(manage.mBinding.button.isShown)
        manage.mBinding.button.performClick()
        assertTrue(manage.isFinishing)

        val result = shadowOf(manage)
        // Hands GroupManageActivity's result code and data back to MainActivity, which answers by
        // starting the move screen.
        shadowOf(activity).receiveResult(request.intent, result.resultCode, result.resultIntent)
        val move = Steps.nextStarted(activity)!!
        assertEquals(FragmentContainerActivity::class.java.name, move.component?.className)
        val screen = Steps.open(FragmentContainerActivity::class.java, move)
        assertTrue(settle { screen.supportFragmentManager.fragments.any { it is MoveGroupFragment && it.view != null } })
        val args = screen.supportFragmentManager.fragments.filterIsInstance<MoveGroupFragment>().single().requireArguments()
        // The argument list must be exactly the picked phone's equipment id, no more.
        assertEquals(listOf(pad.equipmentId), args.getIntegerArrayList("TO_BE_MOVED_GROUP_LIST"))
        assertTrue(Steps.texts(screen.window.decorView).contains("默认分组"))
    }
}
