/*
 * Wraps a single pad code string in a value-compared data class.
 */
package com.belbelio.armcloudsdk.dto

data class PadDto(val padCode: String)
