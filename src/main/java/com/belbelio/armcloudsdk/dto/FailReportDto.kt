package com.belbelio.armcloudsdk.dto

/**
 * Failure report
 */
data class FailReportDto(val requestId: String,val type: String, val idclatency: String,val websocketlatency: String,val latency: String)
