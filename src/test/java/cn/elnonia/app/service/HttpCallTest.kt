/*
 * Checks httpCall2 against a shared in-process backend: each test puts a user or a bad request in
 * front of the backend, runs one ApiService call inside httpCall2 on a blocking coroutine, then
 * checks the response's code, msg and data, and for a code of 2017 also UserManager's login state.
 * The backend's state (users, tokens) is the one [StandInBackend.shared] hands out, so tests that
 * sign in use distinct phone numbers.
 */
package cn.elnonia.app.service

import cn.elnonia.app.service.vo.SendSmsRequest
import cn.elnonia.app.service.vo.UserInfoResponse
import com.galtator.user.UserManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.backend.StandInBackend

/**
 * httpCall2 through ApiService against the stand-in backend: a reply is handed back as the server sent it,
 * and a reply with the session code 2017 signs the user out.
 */
@RunWith(RobolectricTestRunner::class)
class HttpCallTest {
    companion object {
        private lateinit var backend: StandInBackend

        /** Runs in the sandbox before the Application, so BuildConfig reads app.server. */
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            backend = StandInBackend.shared()
        }
    }

    /**
     * Registers the phone (or reuses its user), issues a fresh token and makes that user current
     * in UserManager; the bean is returned so a test can later revoke its token.
     */
    private fun signIn(phone: String): UserInfoResponse.DataBean {
        val user = backend.state.registerOrGet(phone)
        val bean = UserInfoResponse.DataBean().apply {
            userId = user.userId
            token = backend.state.newToken(user)
            mobilePhone = phone
        }
        UserManager.setCurrentUserInfo(bean)
        return bean
    }

    @Test
    fun successReturnsTheServersData() = runBlocking {
        signIn("13800000001")
        val resp = httpCall2(false) { getCommonConfig() }
        assertTrue(resp.isOk())
        assertNotNull(resp.data)
        assertEquals(true, resp.data?.aliPay)
    }

    @Test
    fun serverErrorIsHandedBackWithItsCodeAndMessage() = runBlocking {
        val resp = httpCall2(false) { smsSend(SendSmsRequest(mobilePhone = "123")) }
        assertFalse(resp.isOk())
        assertEquals(1001, resp.code)
        assertEquals("请输入正确的手机号", resp.msg)
        assertEquals(null, resp.data)
    }

    @Test
    fun invalidSessionForcesLogout() = runBlocking {
        val bean = signIn("13800000002")
        assertTrue(UserManager.isLogin())
        // Only the server forgets the token; the client still holds it, so the logout seen below
        // comes from httpCall2's handling of the 2017 reply.
        backend.state.revokeToken(bean.token)
        val resp = httpCall2(false) { getMessageSystem() }
        assertEquals(2017, resp.code)
        assertFalse(UserManager.isLogin())
    }
}
