/*
 * Publishes the prepared run under the id "publish:" plus its run id, and returns early if nothing
 * is prepared or there is no session.
 */
package cn.elnonia.app.aiassistant.runtimev2

suspend fun RuntimeWorkshopProgramsDialog.publishPreparedRun(){val start=prepared?:return;val session=session?:return;val api=owner.api;val publishId="publish:${start.runId}";val result=api.programPublish(session,start,publishId)
// Skipped once the dialog is no longer live.
if(live()){release=result;save();state.text="已确认完整执行并保存为快捷操作。"}}
