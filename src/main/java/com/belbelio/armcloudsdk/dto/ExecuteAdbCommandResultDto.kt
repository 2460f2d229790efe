package com.belbelio.armcloudsdk.dto

/**
 * Result of execute adb result
 */
data class ExecuteAdbCommandResultDto(val isSuccess: Boolean, val content: String)
