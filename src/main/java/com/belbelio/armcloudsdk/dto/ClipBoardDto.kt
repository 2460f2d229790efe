package com.belbelio.armcloudsdk.dto

/**
 *Clipboard
 */
data class ClipBoardDto(
    val content: String
)
