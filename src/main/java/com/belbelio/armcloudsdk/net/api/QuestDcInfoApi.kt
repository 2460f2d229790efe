/*
 * Describes a JSON request to the shared SDK host's getDcInfo path. It carries sdkToken and
 * sdkUuid as @HeaderField fields and padCode as a plain field, all empty until the caller fills
 * them.
 */
package com.belbelio.armcloudsdk.net.api

import com.belbelio.armcloudsdk.config.SdkConfig
import com.galnolix.sdk.http.BodyStrategy
import com.galnolix.sdk.http.BodyTypes
import com.galnolix.sdk.http.HeaderField
import com.galnolix.sdk.http.RequestApi
import com.galnolix.sdk.http.RequestServer

class QuestDcInfoApi : RequestApi, RequestServer {

    override fun getHost(): String = SdkConfig.Server.host
    override fun getApi(): String {
        return  "openapi/open/pad/sdk/getDcInfo"
    }

    @HeaderField
    var sdkToken: String = ""

    @HeaderField
    var sdkUuid: String = ""

    var padCode:String =""

    override fun getBodyType(): BodyStrategy = BodyTypes.JSON
}
