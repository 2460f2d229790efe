/*
 * Immutable pair of a message text and its string code.
 */
package com.belbelio.armcloudsdk.dto

data class MessageDto(
    val msg: String,
    val code: String
)
