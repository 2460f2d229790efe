/*
 * Performs the confirmation round trip for a single run of a task model.
 */
package cn.elnonia.app.aiassistant.runtimev2

// 提交确认后校验返回的 Run 与当前 Run 一致，再采纳其状态。
internal suspend fun RuntimeTaskModel.confirmRun(
  offered: RuntimeConfirmation,
  session: String,
  run: RuntimeRun,
  id: String,
) {
  val status = api.confirm(
    session,
    run.runId,
    RuntimeConfirmationRequest("confirm:${offered.challenge.take(60)}", offered.challenge),
  )
  protocol(status.run.runId == run.runId)
  adopt(id, status.run)
}
