/*
 * Robolectric tests cover groups from several entry points: the home drawer's new-group dialog,
 * back handling on the open drawer, and the MoveGroupFragment screen fed from PodsCache. They also
 * cover HomeViewModel.movePadToGroup and reordering in GroupManageActivity while a search filters
 * it. Most tests change something through the UI or the view model, then wait until the backend's
 * group data and the view model's mGroupList both reflect it.
 */
package cn.elnonia.app.home

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import cn.elnonia.app.MainActivity
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.activity.GroupManageActivity
import cn.elnonia.app.activity.GroupManageParams
import cn.elnonia.app.adapter.GroupManageAdapter
import cn.elnonia.app.home.HomeTestKit.launch
import com.galtator.model.CVMGroupNode
import com.galtator.utils.ex.generateGroupManageIntent
import cn.elnonia.app.R
import cn.elnonia.app.activity.MoveGroupFragment
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.grant
import cn.elnonia.app.home.HomeTestKit.phone
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.startNext
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.home.HomeTestKit.views
import cn.elnonia.app.home.viewmodel.HomeViewModel
import com.britenia.baseview.FragmentContainerActivity
import com.britenia.baseview.SingleLineInputDialog
import com.galtator.bean.cvm.CVMGroup
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.ex.PodsCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.backend.StandInBackend

/** Groups: creating one from the home drawer, the back key on the open drawer, the move screen, and a drag into a group. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class HomeGroupsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Runs once per class, so the shared backend is obtained before any screen starts.
            StandInBackend.shared()
        }
    }

    @Test
    fun newGroupFromTheDrawerIsSavedAndListed() {
        val user = signIn()
        phone(user, "分组机")
        MainActivity.startMainActivityActivity(app)
        val main = startNext<MainActivity>()
        // A lambda, so the home fragment is looked up again each time rather than captured before
        // it is attached.
        val home = { main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull() }
        // The drawer is used only once the home view model's group list holds a value.
        assertTrue(settle(10_000) { home()?.homeViewModel?.mGroupList?.value != null })

        main.findViewById<View>(R.id.tv_drawer_new_group).performClick()
        settle(300)
        // The new-group input is taken as the latest dialog shown.
        val input = ShadowDialog.getLatestDialog() as SingleLineInputDialog
        input.editText.setText("游戏组")
        input.findViewById<View>(R.id.dialog_confirm).performClick()

        // The new name must reach both the saved groups and the home view model's list.
        assertTrue(settle { state.groups(user).any { it.groupName == "游戏组" } })
        assertTrue(settle { home()!!.homeViewModel.mGroupList.value!!.any { it.groupName == "游戏组" } })
    }

    @Test
    fun backWithTheGroupDrawerOpenClosesItAndHomeStays() {
        phone(signIn(), "抽屉机")
        MainActivity.startMainActivityActivity(app)
        val main = startNext<MainActivity>()
        val title = main.findViewById<View>(R.id.tv_home_group_title)
        // Walks up from the title through its parents to the enclosing DrawerLayout.
        val drawer = generateSequence(title) { it.parent as? View }.filterIsInstance<DrawerLayout>().first()
        title.performClick()
        settle(500)
        drawer.computeScroll() // a drawer slides as it is drawn; Robolectric draws nothing
        settle(300)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        // Back goes through the dispatcher, as a back key would; the drawer must take it and the
        // activity must not finish.
        main.onBackPressedDispatcher.onBackPressed()
        settle(500)
        drawer.computeScroll()
        settle(300)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)
    }

    @Test
    fun moveScreenMovesThePhonesToTheTappedGroup() {
        val user = signIn()
        // The group is created on the backend first, giving the id the cached group below points
        // to.
        val target = state.addGroup(user, "目标组")
        val pad = phone(user, "搬家机")
        // As HomeFragment.openMoveGroup hands the lists over.
        PodsCache.cvmGroupList = arrayListOf(CVMGroup("默认分组", mutableListOf()), CVMGroup("目标组", mutableListOf()).apply { groupId = target.groupId })
        // The move screen reads its phones and groups from PodsCache, so both are filled before it
        // starts; the default group is built without setting an id.
        PodsCache.cloudVMList = arrayListOf(CloudVM().apply { equipmentId = pad.equipmentId; padCode = pad.padCode })
        // The bundle is empty because the screen's input comes from the cache.
        FragmentContainerActivity.startContainer(app, MoveGroupFragment::class.java, bundle = Bundle())
        val screen = startNext<FragmentContainerActivity>()

        val name = views(screen.window.decorView).first { (it as? TextView)?.text?.toString() == "目标组" }
        // Climbs from the 目标组 label through its parents until one contains move_to_group, the
        // button of that group's row.
        generateSequence(name) { it.parent as? View }.mapNotNull { it.findViewById<View>(R.id.move_to_group) }.first().performClick()

        assertTrue(settle { state.phone(pad.equipmentId)?.groupId == target.groupId })
        // The screen finishes after the move.
        assertTrue(settle { screen.isFinishing })
    }

    @Test
    fun dragIntoAGroupMovesThePhoneAndTheListFollows() {
        val user = signIn()
        val target = state.addGroup(user, "拖入组")
        val pad = phone(user, "拖动机")
        // The view model is used on its own, with no screen, to move the phone.
        val model = HomeViewModel()
        model.movePadToGroup(pad.equipmentId, target.groupId)

        assertTrue(settle { state.phone(pad.equipmentId)?.groupId == target.groupId })
        assertTrue(settle {
            model.mGroupList.value?.firstOrNull { it.groupId == target.groupId }?.userPads?.map { it.equipmentId } == listOf(pad.equipmentId)
        })
        // Group 0, where the phone sat before, must now list no phones, so the phone was moved
        // rather than copied.
        assertEquals(emptyList<Int>(), model.mGroupList.value!!.first { it.groupId == 0 }.userPads.map { it.equipmentId })
    }

    @Test
    fun aPhoneGrantedToTheUserMovesInTheUsersOwnGroups() {
        val owner = signIn()
        val pad = phone(owner, "借来机")
        val me = signIn()
        grant(pad, me, 2) // view only: the grantee's own grouping is still the grantee's
        val target = state.addGroup(me, "借用组")
        val model = HomeViewModel()
        model.movePadToGroup(pad.equipmentId, target.groupId)

        // The grantee's view model must list the phone in the grantee's own group.
        assertTrue(settle {
            model.mGroupList.value?.firstOrNull { it.groupId == target.groupId }?.userPads?.map { it.equipmentId } == listOf(pad.equipmentId)
        })
        assertEquals(0, state.phone(pad.equipmentId)!!.groupId) // the owner's grouping stays
    }

    @Test
    fun reorderingGroupsWhileASearchHidesOneKeepsItAndSavesEveryGroup() {
        val user = signIn()
        // Creates 甲组, 乙组 and 丙组, each holding one phone named after its group.
        for (name in listOf("甲", "乙", "丙")) phone(user, name + "机", groupId = state.addGroup(user, name + "组").groupId)
        val manage = launch<GroupManageActivity>(generateGroupManageIntent(app, GroupManageParams(showDeviceSearch = true))!!)
        // Four groups: the three created plus 默认分组.
        assertTrue(settle { manage.mGroupList?.size == 4 })
        manage.applySearch("甲机 丙机")
        // As the drag helper leaves it: 丙组 dropped above 甲组, 乙组 hidden by the search.
        val data = (manage.mBinding.rvGroupManage.adapter as GroupManageAdapter).data
        // Moves the 丙组 node to the top of the adapter data, as a drag would leave it.
        data.add(0, data.removeAt(data.indexOfFirst { (it as? CVMGroupNode)?.cvmGroup?.groupName == "丙组" }))
        // Ends the drag with a throwaway view holder at position 0.
        manage.onItemDragEnd(object : RecyclerView.ViewHolder(View(manage)) {}, 0)

        val order = listOf("默认分组", "丙组", "乙组", "甲组")
        // The saved order keeps 默认分组 first and puts the hidden 乙组 back between 丙组 and 甲组.
        assertEquals(order, manage.mGroupList!!.map { it.groupName })
        // The backend must receive every group, the hidden one included, in that same order.
        assertTrue(settle { state.groups(user).map { it.groupName } == order })
    }
}
