/*
 * Completes intent resolution by passing the caller-supplied fallback intent and action through
 * unchanged.
 */
package cn.elnonia.app.aiassistant

/** 意图解析完成（兜底）。 */
internal fun resolveFallback(
    onResolved: (IntentResult, ResolveAction) -> Unit,
    fallbackIntent: IntentResult,
    fallbackAction: ResolveAction,
) {
    onResolved(fallbackIntent, fallbackAction)
}
