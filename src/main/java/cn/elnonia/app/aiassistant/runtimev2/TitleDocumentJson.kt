/*
 * Reads the title document and parses it as a JSON object, or returns null when the read yields
 * null.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonObject

internal suspend fun RuntimeSchedulesActivity.readTitleJson(): JsonObject? =
    titleDocument.read()?.let { RuntimeJson.obj(RuntimeJson.parse(it)) }
