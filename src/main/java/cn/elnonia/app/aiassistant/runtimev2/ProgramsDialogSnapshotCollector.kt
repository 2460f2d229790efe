/*
 * Redraws the programs dialog for each emitted task snapshot, but only while the dialog is live;
 * snapshot contents are ignored.
 */
package cn.elnonia.app.aiassistant.runtimev2

import kotlinx.coroutines.flow.FlowCollector

internal class ProgramsDialogSnapshotCollector(private val dialog:RuntimeWorkshopProgramsDialog):FlowCollector<RuntimeTaskSnapshot>{override suspend fun emit(value:RuntimeTaskSnapshot){if(dialog.live())dialog.render()}}
