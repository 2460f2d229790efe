package com.galtator.user.util

import cn.elnonia.app.service.vo.UserInfoResponse

/**
 * Account actions of the signed-in user.
 */
interface IUserAction {

    /** How full the user's cloud storage is. */
    enum class CloudSpaceStatus { GOOD, LOW, FULL }

    fun logout()

    /** Reloads the user's profile from the server; listener gets it, or null on failure. */
    fun updateUserInfo(listener: ((UserInfoResponse.DataBean?) -> Unit)? = null)

    fun getCloudSpaceStatus(): CloudSpaceStatus
}
