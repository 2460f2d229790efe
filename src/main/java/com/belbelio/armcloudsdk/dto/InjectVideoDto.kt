/*
 * Immutable result pairing a code and content string with a success flag.
 */
package com.belbelio.armcloudsdk.dto

data class InjectVideoDto(
    val code: String,
    val content: String,
    val isSuccess: Boolean
)
