/*
 * Bundles what is needed to continue a workshop trial from a ready progress record. It checks ids
 * and source consistency when constructed and writes them as a JSON request body.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonObject

data class RuntimeWorkshopSuffix(
    val sourceSession: String,
    val source: RuntimeWorkflowControl,
    val progress: RuntimeWorkshopProgress,
    val request: String,
    val deadline: Long,
) {
    init {
        runtimeId(sourceSession)
        runtimeId(request)
        // Source match is judged by comparing the JSON forms.
        protocol(progress.ready && progress.source.json() == source.json() && deadline > 0)
    }

    fun json() = JsonObject().apply {
        addProperty("source_session_id", sourceSession)
        add("source", JsonObject().apply {
            add("start", source.start.json())
            addProperty("equipment_id", progress.equipment)
        })
        addProperty("request_id", request)
        // Gson writes a null checkpoint or closure as JSON null.
        addProperty("checkpoint_id", progress.checkpoint)
        addProperty("closure_id", progress.closure)
        addProperty("deadline_ms", deadline)
        addProperty("page_confirmed", true)
    }

    /**
     * Keeps ids and deadlines out of logs.
     */
    override fun toString() = "WorkshopSuffix[private]"
}
