/*
 * Groups room credentials, signaling and STUN/TURN server strings, codec and stream type into one
 * immutable value.
 */
package com.belbelio.armcloudsdk.dto

/**
 * Callers may omit the trailing fields because they have defaults; reportSdkLog defaults to false,
 * reportSdkTimeLog to true.
 */
data class TokenDto(
    val appId: String,
    val roomCode: String,
    val roomToken: String,
    val accessInfo: String,
    val requestId: String,
    val streamType: Int,
    val signalServer: String,
    val videoCodec: String,
    val stuns: String,
    val turns: String,
    val connectId: String? = "",
    val reportSdkLog: Boolean? = false,
    val reportSdkTimeLog: Boolean? = true,
    // Optional Plex credentials; null when absent.
    val plexBaseUrl: String? = null,
    val plexToken: String? = null,
    val plexInstanceCode: String? = null,
    val plexTokenExpiresInSec: Int? = null,
)
