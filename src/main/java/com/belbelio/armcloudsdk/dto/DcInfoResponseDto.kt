package com.belbelio.armcloudsdk.dto

/**
 * DcInfoResponseDto
 * @property dcName String
 * @property ossEndpoint String
 * @property ossEndpointInternal String
 * @constructor
 */
data class DcInfoResponseDto(
    val dcName: String,
    val ossEndpoint: String,
    val ossEndpointInternal: String
)
