/*
 * Carries an error report whose five fields, latencies included, are all strings.
 */
package com.belbelio.armcloudsdk.dto

data class ReportArmRtcErrorDto(
    val type: String,
    val requestId: String,
    val logMsg: String,
    val idclatency: String,
    val websocketlatency: String
)
