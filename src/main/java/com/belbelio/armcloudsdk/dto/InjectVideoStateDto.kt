/*
 * Path-and-status pair whose mutable status counts toward equals and hashCode.
 */
package com.belbelio.armcloudsdk.dto

data class InjectVideoStateDto(val path: String, var status: String)
