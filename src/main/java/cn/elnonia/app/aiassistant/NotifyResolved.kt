/*
 * Hands a resolved intent and its action to the resolution callback unchanged.
 */
package cn.elnonia.app.aiassistant

/** 意图解析完成回调。 */
internal fun notifyResolved(
    onResolved: (IntentResult, ResolveAction) -> Unit,
    intent: IntentResult,
    action: ResolveAction,
) {
    onResolved(intent, action)
}
