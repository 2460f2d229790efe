/*
 * An immutable pairing of an open flag with a duration held in milliSeconds.
 */
package com.galnolix.armrtc.v2.dto

data class VibrationDto(
    val isOpen: Boolean,
    val milliSeconds: Long,
)
