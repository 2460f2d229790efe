/*
 * Pairs equipment with padCode, running equipmentId and runtimeId on them at construction.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeCreateTarget(val equipment: String, val padCode: String) {
    init { equipmentId(equipment); runtimeId(padCode) }
}
