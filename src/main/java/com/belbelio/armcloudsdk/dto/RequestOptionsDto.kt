/*
 * Pairs an isOpen flag with a request options string.
 */
package com.belbelio.armcloudsdk.dto

data class RequestOptionsDto(
    val isOpen: Boolean,
    val requestOptions: String
)
