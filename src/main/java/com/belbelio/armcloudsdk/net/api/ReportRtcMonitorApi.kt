/*
 * Describes a JSON request to the SDK server's rtcMonitor path that reports one stream timing
 * record: terminal, pad code, stream type, join, judge and total times, result and request id. The
 * numeric fields start at 0 and the terminal at "android", so callers overwrite only what they
 * measured.
 */
package com.belbelio.armcloudsdk.net.api

import com.belbelio.armcloudsdk.config.SdkConfig
import com.galnolix.sdk.http.BodyStrategy
import com.galnolix.sdk.http.BodyTypes
import com.galnolix.sdk.http.RequestApi
import com.galnolix.sdk.http.RequestServer

class ReportRtcMonitorApi : RequestApi, RequestServer {
    override fun getHost(): String = SdkConfig.Server.host
    override fun getApi(): String = "traffic-info/open/traffic/rtcMonitor"
    override fun getBodyType(): BodyStrategy = BodyTypes.JSON

    /**
     * sdk终端
     */
    var sdkTerminal: String = "android"

    /**
     * 云机编号
     */
    var padCode: String? = ""

    /**
     * 流类型
     */
    var streamType: Int = 0

    /**
     * 加入房间耗时
     */
    var joinRoomTime: Long = 0

    /**
     * 判定耗时
     */
    var judgeTime: Long = 0

    /**
     * 耗时
     */
    var useTime: Long = 0

    /**
     * 判定结果
     */
    var result: String = ""

    /**
     * 请求id
     */
    var requestId: String = ""
}
