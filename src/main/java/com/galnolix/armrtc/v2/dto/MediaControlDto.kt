/*
 * Media control data with two required flags and nullable width, height, frame, maxBit and minBit
 * values that may be left unset.
 */
package com.galnolix.armrtc.v2.dto

data class MediaControlDto(
    val isFront:Boolean,
    val isOpen: Boolean,
    val width: Int?,
    val height: Int?,
    val frame: Int?,
    val maxBit: Int?,
    val minBit: Int?
)
