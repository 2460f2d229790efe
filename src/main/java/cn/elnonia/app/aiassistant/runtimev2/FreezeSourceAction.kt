/*
 * Exposes freezeSource as a suspending action on the programs dialog.
 */
package cn.elnonia.app.aiassistant.runtimev2

suspend fun RuntimeWorkshopProgramsDialog.freezeSourceAction()=freezeSource()
