package com.galnolix.armrtc.v2.innerapi

/**
 * 监听类
 */
interface IPlayerListener {
    /**
     *
     * 当云手机初始化成功返回此信息。
     *
     */
    fun onServiceInit(extras: Map<String, Any>?)

    /**
     * @param state 当前的网络状态或质量
     */
    fun onNetworkChanged(state: Int)

    /**
     * Has the same shape as onWarning; the two differ only in which callback fires.
     */
    fun onError(code: Int, msg: String)

    /**
     * 本地用户成功拉流
     */
    fun onPlaySuccess(videoStreamProfileId: Int)

    /**
     * Has no "on" prefix, unlike the other callbacks here, but is still a callback.
     */
    fun networkQualityRtt(rtt: Int)

    /**
     * Reports warnings through the same code/msg pair as onError.
     */
    fun onWarning(code: Int, msg: String)

    /**
     * 其他云机加入返回此信息
     *
     * @param padCode 加入的云机
     */
    fun onMultiCloudPhoneJoin(padCode: String)

    /**
     * 其他云机离开返回此信息
     *
     * @param padCode 离开的云机
     */
    fun onMultiCloudPhoneLeave(padCode: String)
}
