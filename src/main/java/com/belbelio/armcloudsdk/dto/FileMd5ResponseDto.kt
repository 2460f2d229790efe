package com.belbelio.armcloudsdk.dto

/**
 *FileMd5ResponseDto
 * @property downloadUrl String
 * @property fileUniqueId String
 * @property iconUrl String
 * @constructor
 */
data class FileMd5ResponseDto(
    val downloadUrl: String,
    val fileUniqueId: String,
    val iconUrl: String
)
