/*
 * Describes a JSON request to the SDK server's refreshToken path. setRoomToken stores the token in
 * a private field and returns the same instance for chaining.
 */
package com.belbelio.armcloudsdk.net.api

import com.belbelio.armcloudsdk.config.SdkConfig
import com.galnolix.sdk.http.BodyStrategy
import com.galnolix.sdk.http.BodyTypes
import com.galnolix.sdk.http.RequestApi
import com.galnolix.sdk.http.RequestServer
import com.google.gson.annotations.SerializedName

class UpdateTokenApi : RequestApi, RequestServer {
    override fun getHost(): String = SdkConfig.Server.host

    override fun getApi(): String = "rtc/open/room/refreshToken"

    private var roomToken: String = ""

    override fun getBodyType(): BodyStrategy = BodyTypes.JSON

    data class Bean(
        @SerializedName("token")
        val token: String
    )

    fun setRoomToken(roomToken: String): UpdateTokenApi {
        this.roomToken = roomToken;
        return this;
    }
}
