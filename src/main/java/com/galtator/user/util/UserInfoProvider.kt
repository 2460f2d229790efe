package com.galtator.user.util

import cn.elnonia.app.service.vo.UserInfoResponse

/**
 * Where the signed-in user's profile is kept; null means nobody is signed in.
 */
interface UserInfoProvider {
    fun setUserInfo(userInfo: UserInfoResponse.DataBean?)

    fun getUserInfo(): UserInfoResponse.DataBean?
}
