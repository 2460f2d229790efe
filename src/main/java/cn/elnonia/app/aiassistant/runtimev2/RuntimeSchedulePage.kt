/*
 * Pairs one page of schedules with an optional next-page token string.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeSchedulePage(val items: List<RuntimeSchedule>, val next: String?)
