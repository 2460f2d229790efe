/*
 * Mutable report record whose reset restores every constructor default.
 */
package com.galnolix.sdk.util

data class ReportDto(
    var pingTime: String = "",
    var ingestDuration: Long = -1,
    var msg: String = "",
) {

    fun reset(){
        pingTime = ""
        ingestDuration = -1
        msg = ""
    }
}
