/*
 * Carries out account actions for UserManager. logout tears down account state and the activity
 * stack, and updateUserInfo fetches the profile from the server and stores it. getCloudSpaceStatus
 * rates free cloud storage from the stored profile. Profile writes go through
 * UserManager.setCurrentUserInfo, except in logout, which removes the stored key itself.
 */
package com.galtator.user.impl

import android.content.Intent

import cn.elnonia.app.MainActivity
import cn.elnonia.app.aiassistant.AiAccountState
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.mine.LoginActivity
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.UserInfoResponse

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.tencent.mars.xlog.Log
import com.galtator.user.UserManager
import com.galtator.user.util.IUserAction
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import kotlin.math.max

class UserActionImpl : IUserAction {
    private var TAG = "UserActionImpl"

    @Synchronized
    override fun logout() {
        AiAccountState.clearAccountScopedState()
        // Removing the key directly skips setCurrentUserInfo, so no userInfoUpdate event is posted
        // and userLogout is the only event sent.
        VMOSMMKV.default().remove("userProfile")
        GlobalEventBus.getInstance().publisher.post(EventMessage("userLogout"))
        ActivityUtils.finishActivity(MainActivity::class.java, false)
        ActivityUtils.finishAllActivities()
        // Starting login after finishing everything, then finishing all but the newest, leaves the
        // login screen as the only activity.
        ActivityUtils.startActivity(Intent(Utils.getApp(), LoginActivity::class.java))
        ActivityUtils.finishAllActivitiesExceptNewest()
    }

    override fun updateUserInfo(listener: ((UserInfoResponse.DataBean?) -> Unit)?) {
        Log.i(TAG, "updateUserInfo ")
        GlobalScope.launch(Dispatchers.Main) {
            // The request takes the current user's phone, openId and userId; on error the listener
            // gets null.
            val userInfoResponse = vmosHttpRequest<UserInfoResponse> {
                setApiServer {
                    val currentUserInfo = UserManager.currentUserInfo
                    ServiceManager.retrofit.getUserInfo(
                        currentUserInfo?.mobilePhone,
                        currentUserInfo?.openId,
                        currentUserInfo?.userId
                    )
                }
                setErrorHandler {
                    listener?.invoke(null)
                }
            }
            Log.i(TAG, "userInfoResponse " + userInfoResponse?.data)
            userInfoResponse?.apply {
                // Copies the response's ts into the profile before storing it; if data is null,
                // the listener still gets null and the finish event still posts.
                data?.ts = ts
                data?.let { UserManager.setCurrentUserInfo(it) }
                listener?.invoke(userInfoResponse.data)
                GlobalEventBus.getInstance().publisher.post(EventMessage("update_userInfo_finish"))
            }
        }
    }

    override fun getCloudSpaceStatus(): IUserAction.CloudSpaceStatus {
        val usedSpace = UserManager.getUserInfo()?.storageUsedAvail ?: 0L
        // With no stored profile, used is 0 and total is 1, so free is 1 and the status is LOW,
        // not GOOD.
        val totalSpace = max(UserManager.getUserInfo()?.storageCapacityLimit ?: 1L, 1L)
        val freeSpace = totalSpace - usedSpace
        return when {
            // less than 512 MB free
            freeSpace in 1L until 536870912L -> IUserAction.CloudSpaceStatus.LOW
            freeSpace <= 0L -> IUserAction.CloudSpaceStatus.FULL
            else -> IUserAction.CloudSpaceStatus.GOOD
        }
    }
}
