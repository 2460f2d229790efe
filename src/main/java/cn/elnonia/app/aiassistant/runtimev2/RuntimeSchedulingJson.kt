/*
 * Converts Gson trees from the scheduling runtime into typed schedule values, checking each
 * document's shape along the way. Each parser reads the element as an object, compares its key set
 * with an allowed or exact set, and checks fixed strings and numeric ranges with protocol before
 * building the result. view reuses rule and workflow for nested objects, page maps every item
 * through view, and instance ties a fetched run to the schedule and task ids the caller asked for.
 * reference goes the other way and builds a body that names one schedule.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonElement
import com.google.gson.JsonObject

object RuntimeSchedulingJson {
    /**
     * Every key a rule object may carry; rule rejects any other key, but kind is the only one it
     * reads.
     */
    private val ruleFields = setOf(
        "kind", "timezone", "at_ms", "delay_seconds", "interval_seconds",
        "hour", "minute", "weekdays", "monthdays", "months", "misfire", "catchup_seconds"
    )
    /**
     * Returns the object it checked; kind must be one of the seven listed values, so an interval
     * rule with an extra cron key fails.
     */
    fun rule(value: JsonElement): JsonObject {
        val json = RuntimeJson.obj(value)
        protocol(json.keySet().all { it in ruleFields } &&
            RuntimeJson.string(field(json, "kind")) in setOf("once", "delay", "interval", "daily", "weekly", "monthly", "yearly"))
        return json
    }

    fun workflow(raw: JsonElement): RuntimeScheduleWorkflowRef {
        val json = RuntimeJson.obj(raw)
        // Exact key match, so a missing key and an extra key both fail; flow_version must be at
        // least 1.
        protocol(json.keySet() == setOf("flow_id", "flow_version", "artifact_sha256", "params_sha256"))
        return RuntimeScheduleWorkflowRef(
            string(json, "flow_id"), RuntimeJson.long(field(json, "flow_version"), 1),
            string(json, "artifact_sha256"), string(json, "params_sha256")
        )
    }
    fun source(raw: JsonElement): RuntimeScheduleWorkflowSource {
        val json = RuntimeJson.obj(raw)
        protocol(json.keySet() == setOf("session", "title", "workflow", "equipment_ids"))
        // equipment_ids must be an array; its entries are read as strings with no count limit
        // here.
        val equipment = field(json, "equipment_ids"); protocol(equipment.isJsonArray)
        return RuntimeScheduleWorkflowSource(
            string(json, "session"), string(json, "title"), workflow(field(json, "workflow")),
            equipment.asJsonArray.map { RuntimeJson.string(it) }
        )
    }
    private fun field(value: JsonObject, name: String) = RuntimeJson.field(value, name)
    private fun string(value: JsonObject, name: String) = RuntimeJson.string(field(value, name))

    fun view(value: JsonElement): RuntimeSchedule {
        val json = RuntimeJson.obj(value)
        // The first set lists the required keys; session_active and workflow may also appear, and
        // any other key fails.
        protocol(json.keySet().containsAll(setOf(
            "schedule_id", "engine", "state", "conversation_id", "rule", "expires_ms",
            "max_runs", "run_count", "run_timeout_seconds", "purpose", "instances"
        )) && json.keySet().all {
            it in setOf(
                "schedule_id", "engine", "state", "conversation_id", "rule", "expires_ms",
                "max_runs", "run_count", "run_timeout_seconds", "purpose", "instances", "session_active", "workflow"
            )
        })
        protocol(string(json, "engine") == "temporal" && string(json, "state") in setOf(
            "PROVISIONING", "ACTIVE", "PAUSED", "ARCHIVED", "EXPIRED"
        ))
        val instances = field(json, "instances")
        protocol(instances.isJsonArray && instances.asJsonArray.size() <= 100)
        val runs = RuntimeJson.long(field(json, "max_runs"), 1)
        val count = RuntimeJson.long(field(json, "run_count"))
        // At most 1000 runs, and the count may not pass the limit: max_runs 5 with run_count 6
        // fails.
        protocol(runs <= 1000 && count <= runs)
        // The rule is deep-copied so the schedule keeps its own tree; run_timeout_seconds must
        // fall between 10 and 43,200, and a missing or null workflow gives null.
        return RuntimeSchedule(
            runtimeId(string(json, "schedule_id")), runtimeId(string(json, "conversation_id")),
            string(json, "state"), rule(field(json, "rule")).deepCopy(), RuntimeJson.long(field(json, "expires_ms"), 1),
            count, runs, instances.asJsonArray.map {
                val item = RuntimeJson.obj(it)
                // triggered_ms is allowed but not read; state must name a RuntimeState value.
                protocol(item.keySet().all { key -> key in setOf("task_id", "state", "triggered_ms") })
                RuntimeScheduleInstance(runtimeId(string(item, "task_id")), RuntimeState.valueOf(string(item, "state")))
            },
            json.get("workflow").let { if (it != null && !it.isJsonNull) workflow(it) else null },
            RuntimeJson.long(field(json, "run_timeout_seconds"), 10).also { protocol(it <= 43_200) }
        )
    }

    fun page(value: JsonElement): RuntimeSchedulePage {
        // A page holds exactly items and next_cursor, with up to 20 items each parsed through
        // view; a JSON null cursor becomes null.
        val json = RuntimeJson.obj(value); protocol(json.keySet() == setOf("items", "next_cursor"))
        val items = field(json, "items"); protocol(items.isJsonArray && items.asJsonArray.size() <= 20)
        val cursor = field(json, "next_cursor")
        return RuntimeSchedulePage(
            items.asJsonArray.map(::view), if (cursor.isJsonNull) null else runtimeId(RuntimeJson.string(cursor))
        )
    }

    fun instance(raw: JsonElement, schedule: String, task: String): RuntimeScheduleInstanceRun {
        val json = RuntimeJson.obj(raw)
        protocol(json.keySet() == setOf("schedule_id", "task_id", "run") ||
            json.keySet() == setOf("schedule_id", "task_id", "run", "workshop"))
        // The response must echo the requested schedule and task ids, and the nested run must
        // belong to that same task.
        protocol(string(json, "schedule_id") == schedule && string(json, "task_id") == task)
        val run = RuntimeJson.run(field(json, "run")); protocol(run.taskId == task)
        val phaseValue = json.get("workshop")
        val workshopPhase = phaseValue?.takeUnless { it.isJsonNull }?.let(RuntimeWorkshopJson::control)
        // A workshop phase may be absent or null; when present, its start trial must be the run's
        // workshop trial.
        protocol(workshopPhase == null || run.workshopTrialId == workshopPhase.start.trialId)
        return RuntimeScheduleInstanceRun(runtimeId(schedule), runtimeId(task), run, workshopPhase)
    }

    /**
     * Builds a body holding only schedule_id, after passing the id through runtimeId.
     */
    fun reference(id: String) = JsonObject().apply { addProperty("schedule_id", runtimeId(id)) }
}
