/*
 * Describes a JSON request to the SDK server's room applyToken path. It is filled through setToken
 * and setBody, which both return the same instance so the calls can chain. setBody copies
 * clientType, padCode, userId, uuid and videoStream from the TokenQuestDto in one step.
 */
package com.belbelio.armcloudsdk.net.api

import com.belbelio.armcloudsdk.config.SdkConfig
import com.belbelio.armcloudsdk.net.questdto.TokenQuestDto
import com.belbelio.armcloudsdk.net.questdto.VideoStream
import com.galnolix.sdk.http.BodyStrategy
import com.galnolix.sdk.http.BodyTypes
import com.galnolix.sdk.http.HeaderField
import com.galnolix.sdk.http.RequestApi
import com.galnolix.sdk.http.RequestServer

class QuestTokenApi : RequestApi, RequestServer {

    override fun getHost(): String = SdkConfig.Server.host

    @HeaderField
    var token: String = ""
    fun setToken(token: String): QuestTokenApi {
        this.token = token;
        return this;
    }

    override fun getApi(): String = "rtc/open/room/applyToken"

    var clientType: String = ""
    var padCode: String = ""
    var userId: String = ""
    var uuid: String = ""
    /**
     * Keeps its default of 3600, since setBody copies no expire value.
     */
    var expire = 3600
    var videoStream :VideoStream? = null

    override fun getBodyType(): BodyStrategy = BodyTypes.JSON

    fun setBody(body: TokenQuestDto): QuestTokenApi {
        this.clientType = body.clientType
        this.padCode = body.padCode
        this.userId = body.userId
        this.uuid = body.uuid
        this.videoStream = body.videoStream
        return this;
    }
}
