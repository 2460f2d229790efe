/*
 * Immutable data that pairs a keyboard open flag with an integer of IME options.
 */
package com.galnolix.armrtc.v2.dto

data class KeyBoardMessageDto(
    val isOpen:Boolean,
    val imeOptions:Int,
)
