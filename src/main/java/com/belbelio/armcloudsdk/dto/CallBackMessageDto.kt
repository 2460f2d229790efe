package com.belbelio.armcloudsdk.dto

/**
 * CallBackMessageDto
 * @property type String
 * @property data String
 * @constructor
 */
data class CallBackMessageDto<T>(
    val type: String,
    val data: String
)
