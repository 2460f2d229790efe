/*
 * Describes a JSON request to the SDK server's clientException sendInfo path, carrying padCode,
 * errorJson and type.
 */
package com.belbelio.armcloudsdk.net.api

import com.belbelio.armcloudsdk.config.SdkConfig
import com.galnolix.sdk.http.BodyStrategy
import com.galnolix.sdk.http.BodyTypes
import com.galnolix.sdk.http.RequestApi
import com.galnolix.sdk.http.RequestServer

class ReportLogApi : RequestApi , RequestServer {
    override fun getHost(): String = SdkConfig.Server.host
    override fun getApi(): String = "openapi/open/clientException/sendInfo"
    override fun getBodyType(): BodyStrategy = BodyTypes.JSON

    var padCode: String = ""
    /**
     * A plain String, so any JSON error data must already be serialized to text before it is
     * assigned.
     */
    var errorJson = ""
    var type = "0"
}
