/*
 * Suspending operations that list, create and control schedules and fetch a schedule instance run,
 * each scoped to a session string.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonObject

interface RuntimeSchedulingApi {
    suspend fun scheduleList(session: String, after: String? = null): RuntimeSchedulePage
    suspend fun scheduleCreate(session: String, body: JsonObject, cancel: Boolean = false): RuntimeSchedule
    suspend fun scheduleControl(session: String, id: String, action: String): RuntimeSchedule?
    suspend fun scheduleInstance(session: String, schedule: String, task: String): RuntimeScheduleInstanceRun
}
