package com.galnolix.armrtc.v2.innerapi

/**
 * from and current are strings even though the profile is set by int ids or an enum, and both are
 * passed when isSuccess is false.
 */
interface StreamProfileChangeCallBack {

    /**
     * 清晰度切换回调
     * @param isSuccess 是否切换成功
     * @param from 老清晰度
     * @param current 切换到新清晰度
     */
    fun onVideoStreamProfileChange(isSuccess: Boolean, from: String, current: String)
}
