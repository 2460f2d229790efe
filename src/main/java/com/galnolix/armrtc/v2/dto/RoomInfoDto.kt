/*
 * Immutable room data made of four strings: userId, token, padCode and clientType.
 */
package com.galnolix.armrtc.v2.dto

data class RoomInfoDto(
    val userId: String,
    val token: String,
    val padCode: String,
    val clientType: String,
)
