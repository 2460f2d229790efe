/*
 * Describes a JSON request to the SDK server for a share room token. It is built through chained
 * setters that each return the same instance. setBody copies the DTO's clientType into terminal,
 * along with userId and uuid. pads, pushPublicStream and expire are set separately.
 */
package com.belbelio.armcloudsdk.net.api

import com.belbelio.armcloudsdk.config.SdkConfig
import com.belbelio.armcloudsdk.dto.PadDto
import com.belbelio.armcloudsdk.net.questdto.TokenQuestDto
import com.galnolix.sdk.http.BodyStrategy
import com.galnolix.sdk.http.BodyTypes
import com.galnolix.sdk.http.HeaderField
import com.galnolix.sdk.http.RequestApi
import com.galnolix.sdk.http.RequestServer

class QuestShareTokenApi : RequestApi, RequestServer {

    /**
     * Stays null until setPads is called.
     */
    var pads: List<PadDto>? = null;
    fun setPads(pads: List<PadDto>): QuestShareTokenApi {
        this.pads = pads
        return this;
    }

    var pushPublicStream: Boolean = false;

    override fun getHost(): String = SdkConfig.Server.host

    @HeaderField
    var token: String = ""
    fun setToken(token: String): QuestShareTokenApi {
        this.token = token;
        return this;
    }

    override fun getApi(): String = "rtc/open/room/sdk/share/applyToken"


    var terminal: String = ""
    var userId: String = ""
    var uuid: String = ""
    /**
     * Defaults to 3600, and setBody leaves it unchanged.
     */
    var expire = 3600

    override fun getBodyType(): BodyStrategy = BodyTypes.JSON

    fun setBody(body: TokenQuestDto): QuestShareTokenApi {
        this.terminal = body.clientType
        this.userId = body.userId
        this.uuid = body.uuid
        return this;
    }
}
