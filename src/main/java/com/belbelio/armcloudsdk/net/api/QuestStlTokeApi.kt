/*
 * Describes a JSON request to the shared SDK host's stsToken path. Its only field is the
 * @HeaderField authorization, which stays empty until the caller assigns it.
 */
package com.belbelio.armcloudsdk.net.api

import com.belbelio.armcloudsdk.config.SdkConfig
import com.galnolix.sdk.http.BodyStrategy
import com.galnolix.sdk.http.BodyTypes
import com.galnolix.sdk.http.HeaderField
import com.galnolix.sdk.http.RequestApi
import com.galnolix.sdk.http.RequestServer

class QuestStlTokeApi : RequestApi, RequestServer {
    override fun getHost(): String = SdkConfig.Server.host

    @HeaderField
    var authorization: String = ""
    override fun getApi(): String = "openapi/open/token/stsToken"
    override fun getBodyType(): BodyStrategy = BodyTypes.JSON
}
