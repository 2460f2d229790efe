/*
 * Suspending dialog action that calls readSources with its flag set to true.
 */
package cn.elnonia.app.aiassistant.runtimev2

suspend fun RuntimeWorkshopProgramsDialog.readSourcesForce()=readSources(true)
