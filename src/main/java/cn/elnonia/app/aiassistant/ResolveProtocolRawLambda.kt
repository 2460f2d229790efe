/*
 * Forwards an already resolved intent and action to onResolved unchanged.
 */
package cn.elnonia.app.aiassistant

// 用途：resolveProtocolRaw lambda
internal fun resolveProtocolRawLambda(onResolved: (IntentResult, ResolveAction) -> Unit, intent: IntentResult, action: ResolveAction) {
    onResolved(intent, action)
}
