/*
 * Immutable data class holding a unique file id and two URL strings.
 */
package com.belbelio.armcloudsdk.dto

data class FileUploadDto(
    val fileUniqueId: String,
    val downloadUrl: String,
    val iconUrl: String,
)
