/*
 * Suspending source of the current session and of paged model usage.
 */
package cn.elnonia.app.aiassistant.runtimev2

interface RuntimeModelUsageApi {
  suspend fun currentSession(): String?

  suspend fun modelUsage(session: String, query: RuntimeUsageRequest): RuntimeUsagePage
}
