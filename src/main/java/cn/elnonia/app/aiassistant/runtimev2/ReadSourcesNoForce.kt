/*
 * Suspending dialog action that calls readSources with its flag set to false.
 */
package cn.elnonia.app.aiassistant.runtimev2

suspend fun RuntimeWorkshopProgramsDialog.readSourcesNoForce()=readSources(false)
