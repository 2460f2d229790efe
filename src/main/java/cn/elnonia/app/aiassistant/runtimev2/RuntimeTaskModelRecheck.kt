/*
 * Asks the API to recheck one run, then checks the returned run id before storing the result under
 * the id.
 */
package cn.elnonia.app.aiassistant.runtimev2

// 复查后校验返回的 Run 与当前 Run 一致，再采纳其状态。
internal suspend fun RuntimeTaskModel.recheckRun(
  session: String,
  run: RuntimeRun,
  id: String,
) {
  val status = api.recheck(session, run.runId)
  protocol(status.run.runId == run.runId)
  adopt(id, status.run)
}
