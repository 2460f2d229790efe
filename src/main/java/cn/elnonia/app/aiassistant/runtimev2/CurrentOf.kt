/*
 * Exposes the owner's current check as a reusable Boolean-returning function.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal fun currentOf(owner: RuntimeTaskOwner): () -> Boolean = owner::current
