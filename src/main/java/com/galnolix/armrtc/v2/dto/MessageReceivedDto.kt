/*
 * An immutable pair of strings: the key and data of a received message.
 */
package com.galnolix.armrtc.v2.dto

data class MessageReceivedDto(
    val key: String,
    val data: String,
)
