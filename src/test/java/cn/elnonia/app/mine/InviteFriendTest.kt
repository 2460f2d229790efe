/*
 * Checks invite-code exchange against the shared StandInBackend by switching the signed-in user.
 * First, the inviter's own code, "IV" plus the user id, is refused through a prompt in
 * DialogActivity. Next, a second user's exchange raises the inviter's beans by
 * MineRoutes.INVITE_REWARD. Back as the inviter, the page then counts one friend and that reward.
 */
package cn.elnonia.app.mine

import android.content.Intent
import cn.elnonia.app.R
import com.britenia.baseview.DialogActivity
import cn.elnonia.app.mine.Steps.settle
import cn.elnonia.app.mine.Steps.signIn
import cn.elnonia.app.mine.Steps.state
import cn.elnonia.app.mine.Steps.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.backend.MineRoutes
import standin.backend.StandInBackend

/** Inviting friends: an invitee exchanges the inviter's code, and the inviter's page counts the friend and the reward. */
@RunWith(RobolectricTestRunner::class)
class InviteFriendTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    @After
    fun closeScreens() = Steps.closeAll()

    /**
     * Each open waits 800 ms so the page can load its data before the test types or reads.
     */
    private fun open() = Steps.open(InviteFriendActivity::class.java).also { settle(800) }

    private fun InviteFriendActivity.exchange(code: String) {
        mBinding.activationCode.editText.setText(code)
        mBinding.confirmButton.performClick()
    }

    @Test
    fun exchangingAFriendsCodeRewardsTheInviterAndAnOwnCodeIsRefused() {
        val inviter = signIn("13900000041")
        // The balance before any exchange, so the later check measures only the increase.
        val beans = inviter.beans
        val own = open()
        own.exchange("IV${inviter.userId}")
        // The refusal is shown in the prompt screen the app starts.
        var prompt: Intent? = null
        // Polls started intents until one targets DialogActivity, keeping it in prompt so the
        // dialog can be built from it.
        assertTrue(settle { Steps.nextStarted()?.takeIf { it.component?.className == DialogActivity::class.java.name }?.also { prompt = it } != null })
        val dialog = Steps.open(DialogActivity::class.java, prompt)
        assertTrue(texts(dialog.window.decorView).contains("不能使用自己的邀请码"))

        signIn("13900000042")
        open().exchange("IV${inviter.userId}")
        assertTrue(settle { state.user(inviter.userId)!!.beans == beans + MineRoutes.INVITE_REWARD })

        signIn("13900000041")
        val page = open()
        assertTrue(settle { page.mBinding.inviteNumber.text.toString() == page.getString(R.string.invite_number, 1) })
        assertEquals(page.getString(R.string.reward_number, MineRoutes.INVITE_REWARD), page.mBinding.rewardNumber.text.toString())
    }
}
