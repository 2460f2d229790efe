/*
 * Holds the fields of a token request: videoStream may be null, and expire defaults to 3600.
 */
package com.belbelio.armcloudsdk.net.questdto

data class TokenQuestDto(
    val clientType: String,
    val padCode: String,
    val userId: String,
    val uuid: String,
    val videoStream: VideoStream?,
    val expire: Long = 3600
)
