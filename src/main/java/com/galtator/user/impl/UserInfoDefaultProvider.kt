/*
 * Persists the profile as Gson JSON under the userProfile key of the default MMKV store; passing
 * null deletes the key.
 */
package com.galtator.user.impl

import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.service.vo.UserInfoResponse

import com.blankj.utilcode.util.GsonUtils
import com.galtator.user.util.UserInfoProvider

object UserInfoDefaultProvider: UserInfoProvider {

    override fun setUserInfo(userInfo: UserInfoResponse.DataBean?) {
        if (userInfo == null) {
            VMOSMMKV.default().remove("userProfile")
        } else {
            val userInfoJson = GsonUtils.toJson(userInfo)
            VMOSMMKV.default().putString("userProfile", userInfoJson)
        }
    }

    override fun getUserInfo(): UserInfoResponse.DataBean? {
        val userInfoJson = VMOSMMKV.default().getString("userProfile", null)
        // A stored value that Gson cannot parse yields null, so callers treat it as logged out.
        return try {
            GsonUtils.fromJson(userInfoJson, UserInfoResponse.DataBean::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
