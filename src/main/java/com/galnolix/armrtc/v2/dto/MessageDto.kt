/*
 * An immutable pair of strings: a message text and its code.
 */
package com.galnolix.armrtc.v2.dto

data class MessageDto(
    val msg: String,
    val code: String,
)
