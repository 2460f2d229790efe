/*
 * Immutable key-and-data string pair, compared by value as a data class.
 */
package com.belbelio.armcloudsdk.dto

data class MessageReceivedDto(
    val key: String,
    val data: String
)
