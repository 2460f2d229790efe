/*
 * Keeps the signed-in user's profile in one process-wide object that leaves all storage to a
 * UserInfoProvider. If no provider was set, UserInfoDefaultProvider is filled in on first use.
 * Every getter and property reads the provider afresh, so nothing is cached here.
 * setCurrentUserInfo is the single write path, and the currentUserInfo setter routes to it. It
 * updates account state, records the login time, stores the profile, sets up push again and then
 * posts userInfoUpdate.
 */
package com.galtator.user

import cn.elnonia.app.aiassistant.AiAccountState
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.service.vo.UserInfoResponse
import cn.elnonia.app.upload.UploadServer

import com.tencent.mars.xlog.Log
import com.galtator.user.impl.UserActionImpl
import com.galtator.user.impl.UserInfoDefaultProvider
import com.galtator.user.util.IUserAction
import com.galtator.user.util.UserInfoProvider
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus

object UserManager {
    private const val TAG = "UserManager"
    val userInfo: UserInfoResponse.DataBean?
        @JvmName("userInfo") get() = getUserInfo()
    private var userInfoProvider: UserInfoProvider? = null

    fun setCurrentUserInfo(newUserInfo: UserInfoResponse.DataBean?) {

        // Read before storing, so the comparisons below see the outgoing user.
        val previousUserId = getUserInfoProvider().getUserInfo()?.userId
        val currentUserId = newUserInfo?.userId
        AiAccountState.onUserChanged(previousUserId, currentUserId)
        // The OSS client signs with its user's STS token and prefix: another user's next upload builds a new one.
        if (previousUserId != currentUserId) UploadServer.oss = null
        if (newUserInfo != null) {
            Log.i(TAG, "setCurrentUserInfo: updating user info, userId=" + newUserInfo.getUserId())
            // Only a new or switched user updates the login time: a refresh from a to a skips it,
            // while a to b or none to a sets it.
            if (previousUserId == null || previousUserId != currentUserId) {
                VMOSMMKV.Default.lastLoginTimeMs = System.currentTimeMillis()
            }
            getUserInfoProvider().setUserInfo(newUserInfo.clone())
        } else {
            Log.i(TAG, "setCurrentUserInfo: clearing user info (logout)")
            getUserInfoProvider().setUserInfo(null)
        }
        // Runs on every call, logout and same-user refreshes included.
        VmosHelper.setupJPush()
        // Posted after storing, so listeners that read UserManager get the new profile.
        GlobalEventBus.getInstance().publisher.post(EventMessage("userInfoUpdate"))
        Log.d(TAG, "setCurrentUserInfo: USER_INFO_UPDATE event posted")
    }

    fun setUserInfoProvider(userInfoProvider: UserInfoProvider) {
        this.userInfoProvider = userInfoProvider
    }

    private var userActon: IUserAction? = null
    fun getUserAction(): IUserAction = userAction

    val userAction: IUserAction
        @JvmName("userAction") get() {
            if (userActon == null) {
                userActon = UserActionImpl()
            }
            return userActon!!
        }

    fun getUserInfoProvider(): UserInfoProvider {
        if (userInfoProvider == null) {
            userInfoProvider = UserInfoDefaultProvider
        }
        return userInfoProvider!!
    }

    fun getCurrentUserToken(): String? {
        val dataBean = getUserInfoProvider().getUserInfo()
        if (dataBean != null) {
            return dataBean.token
        }
        return null
    }

    fun getUserInfo(): UserInfoResponse.DataBean? = getUserInfoProvider().getUserInfo()

    fun getCurrentUserInfo(): UserInfoResponse.DataBean? = currentUserInfo

    /**
     * Assigning here runs the whole setCurrentUserInfo sequence, not a bare store.
     */
    var currentUserInfo: UserInfoResponse.DataBean?
        @JvmName("currentUserInfo") get() = getUserInfoProvider().getUserInfo()
        @JvmName("currentUserInfo") set(value) = setCurrentUserInfo(value)

    val currentUserToken: String?
        @JvmName("currentUserToken") get() = getCurrentUserToken()

    /**
     * True whenever the provider returns a profile; the token is not checked.
     */
    fun isLogin(): Boolean {
        // 检查本地是否有用户信息
        val hasUserInfo = getUserInfo() != null
        Log.d(TAG, "isLogin: $hasUserInfo")
        return hasUserInfo
    }
}
