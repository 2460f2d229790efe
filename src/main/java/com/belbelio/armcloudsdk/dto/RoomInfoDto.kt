/*
 * Groups four read-only strings into one value compared by content.
 */
package com.belbelio.armcloudsdk.dto

data class RoomInfoDto(
    val userId: String,
    val token: String,
    val padCode: String,
    val clientType: String,
)
