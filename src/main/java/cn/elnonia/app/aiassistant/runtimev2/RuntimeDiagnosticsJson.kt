/*
 * Turns a JSON tree into a RuntimeDiagnosticPage, rejecting anything outside the expected shape.
 * The root and each item must have exactly the listed keys, the version string must match, and
 * array sizes are bounded before any item is built. Each item becomes a RuntimeDiagnosticItem, and
 * the list goes to the RuntimeDiagnosticPage constructor, which then applies the capability and
 * state rules.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonElement

object RuntimeDiagnosticsJson {
    fun parse(tree: JsonElement): RuntimeDiagnosticPage {
        val root = RuntimeJson.obj(tree)
        protocol(root.keySet() == setOf("protocol_version", "checked_ms", "items") &&
            RuntimeJson.string(RuntimeJson.field(root, "protocol_version")) ==
            "longxia.device-diagnostics.v1")
        val raw = RuntimeJson.field(root, "items")
        protocol(raw.isJsonArray && raw.asJsonArray.size() in 1..32)
        val checkedMs = RuntimeJson.long(RuntimeJson.field(root, "checked_ms"), 1L)
        val items = raw.asJsonArray.map { element ->
            val item = RuntimeJson.obj(element)
            protocol(item.keySet() == setOf("equipment_id", "instance_id", "state",
                "last_seen_ms", "binary_version", "capabilities"))
            val capabilities = RuntimeJson.field(item, "capabilities")
            protocol(capabilities.isJsonArray && capabilities.asJsonArray.size() <= 17)
            // An explicit JSON null becomes null below; the key itself must still be present
            // because of the key-set check.
            val lastSeenElement = RuntimeJson.field(item, "last_seen_ms")
            val binaryElement = RuntimeJson.field(item, "binary_version")
            // Any exception here, including valueOf rejecting a name outside the enum, is rethrown
            // as RuntimeProtocolException.
            val state = try {
                RuntimeDiagnosticState.valueOf(RuntimeJson.string(RuntimeJson.field(item, "state")))
            } catch (error: Exception) {
                throw RuntimeProtocolException()
            }
            RuntimeDiagnosticItem(
                RuntimeJson.string(RuntimeJson.field(item, "equipment_id")),
                RuntimeJson.string(RuntimeJson.field(item, "instance_id")),
                state,
                if (lastSeenElement.isJsonNull) null else RuntimeJson.long(lastSeenElement, 1L),
                if (binaryElement.isJsonNull) null else RuntimeJson.string(binaryElement),
                capabilities.asJsonArray.map(RuntimeJson::string),
            )
        }
        return RuntimeDiagnosticPage(checkedMs, items)
    }
}
