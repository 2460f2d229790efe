/*
 * Describes a form-encoded request to the shared SDK host's fileMd5Upload path. It carries token,
 * uuid, padCode and fileMd5, which all start as empty strings, so the caller sets each one before
 * the request is sent.
 */
package com.belbelio.armcloudsdk.net.api

import com.belbelio.armcloudsdk.config.SdkConfig
import com.galnolix.sdk.http.BodyStrategy
import com.galnolix.sdk.http.BodyTypes
import com.galnolix.sdk.http.RequestApi
import com.galnolix.sdk.http.RequestMarker
import com.galnolix.sdk.http.RequestServer

class QuestFileMd5Api : RequestApi, RequestMarker, RequestServer {
    var token: String = ""
    var uuid: String = ""
    var padCode: String = ""
    var fileMd5: String = ""
    override fun getHost(): String = SdkConfig.Server.host
    override fun getApi(): String = "file-center/open/file/sdk/fileMd5Upload"
    override fun getBodyType(): BodyStrategy  = BodyTypes.FORM
}
