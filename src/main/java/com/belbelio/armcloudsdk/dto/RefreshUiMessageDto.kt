/*
 * Immutable UI refresh message with Int width and height, an orientation flag, and string type and
 * degree.
 */
package com.belbelio.armcloudsdk.dto

data class RefreshUiMessageDto(
    val height: Int,
    val isVertical: Boolean,
    val refreshUiType: String,
    val width: Int,
    val degree: String
)
