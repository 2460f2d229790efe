/*
 * Holds the title and failure-time text that one OtherSpaceAdapter row displays.
 */
package cn.elnonia.app.cloudspace

data class OtherSpaceData(
        val title: String,
        val failureTime: String,
)
