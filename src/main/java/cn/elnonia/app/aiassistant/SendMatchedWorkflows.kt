/*
 * Resolves a reply as an IntentResult plus a MatchedWorkflows action that carries the input, the
 * matches and the reply.
 */
package cn.elnonia.app.aiassistant

// 用途：send lambda
internal fun sendMatchedWorkflows(onResolved: (IntentResult, ResolveAction) -> Unit, reply: String, userInput: String, matched: List<MatchedWorkflow>) {
    val intent = IntentResult(replyToUser = reply)
    onResolved(intent, ResolveAction.MatchedWorkflows(userInput, matched, reply))
}
