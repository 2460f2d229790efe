/*
 * Stores an already encoded schedule string in the activity's document as it is.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal suspend fun RuntimeSchedulesActivity.writeEncodedSchedule(encoded: String) {
    document.write(encoded)
}
