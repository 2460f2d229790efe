/*
 * Caches a token snapshot and refreshes it through the provider, so that concurrent callers share
 * one fetch. getValidAccess returns the cached snapshot unless the token is missing or near
 * expiry. forceRefresh always goes to the provider, but it joins a fetch already in flight,
 * whatever that fetch's forceRefresh flag. The mutex guards inflight and the writes to the
 * snapshot. The first caller that finds no inflight deferred becomes the leader: it fetches,
 * publishes the result and completes the deferred for every waiter.
 */
package com.galnolix.armrtc.v2.auth

import com.galnolix.armrtc.v2.util.ArmLogUtil
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TokenManager(
    private val provider: AccessTokenProvider,
    private val defaultBaseUrl: String = DEFAULT_BASE_URL,
    private val refreshSkewMs: Long = REFRESH_SKEW_MS,
    private val nowMs: () -> Long = { System.currentTimeMillis() },
) {
    private val mutex = Mutex()

    // Read without the lock by snapshot and shouldRefresh; it is only written under the mutex.
    @Volatile
    private var currentSnapshot: TokenSnapshot = TokenSnapshot.empty(defaultBaseUrl)

    // Non-null only while a leader's fetch is running.
    @Volatile
    private var inflight: CompletableDeferred<TokenSnapshot>? = null

    val snapshot: TokenSnapshot
        get() = currentSnapshot

    suspend fun getValidAccess(reason: TokenRefreshReason): TokenSnapshot {
        if (!shouldRefresh()) {
            return currentSnapshot
        }
        return refresh(reason, forceRefresh = false)
    }

    suspend fun forceRefresh(reason: TokenRefreshReason): TokenSnapshot {
        return refresh(reason, forceRefresh = true)
    }

    // A null candidate clears unconditionally; otherwise it clears only on a match, so a failure
    // reported for an older token leaves a newer one intact. baseUrl is kept.
    suspend fun invalidate(candidateToken: String? = null) {
        mutex.withLock {
            if (candidateToken == null || candidateToken == currentSnapshot.token) {
                currentSnapshot = currentSnapshot.copy(token = null, expiresAtMs = null)
                ArmLogUtil.d(TAG, "invalidated token (matched=${candidateToken != null})")
            }
        }
    }

    private fun shouldRefresh(): Boolean {
        val snap = currentSnapshot
        if (snap.token == null) return true
        // A token without an expiry counts as valid until invalidated.
        val exp = snap.expiresAtMs ?: return false
        // 距到期 refreshSkewMs 内主动续
        return exp - refreshSkewMs <= nowMs()
    }

    private suspend fun refresh(reason: TokenRefreshReason, forceRefresh: Boolean): TokenSnapshot {
        val deferred: CompletableDeferred<TokenSnapshot>
        var isLeader = false
        mutex.withLock {
            val existing = inflight
            if (existing != null) {
                deferred = existing
            } else {
                val created = CompletableDeferred<TokenSnapshot>()
                inflight = created
                deferred = created
                isLeader = true
            }
        }

        // Followers get the leader's snapshot, or rethrow its exception.
        if (!isLeader) {
            return deferred.await()
        }

        try {
            val result = provider.fetch(
                AccessTokenRequestContext(
                    reason = reason,
                    forceRefresh = forceRefresh,
                    currentToken = currentSnapshot.token,
                )
            )
            val newSnap = TokenSnapshot(
                token = result.token,
                expiresAtMs = result.expiresAtMs,
                baseUrl = normalizeBaseUrl(result.baseUrl),
            )
            // The snapshot and inflight change together, so a later refresh starts a new fetch
            // instead of reusing this completed one.
            mutex.withLock {
                currentSnapshot = newSnap
                inflight = null
            }
            deferred.complete(newSnap)
            ArmLogUtil.d(TAG, "refresh ok reason=$reason hasToken=${newSnap.token != null} baseUrl=${newSnap.baseUrl}")
            return newSnap
        } catch (t: Throwable) {
            // NonCancellable lets the cleanup run in a cancelled coroutine. A stale inflight would
            // hand this failure to every later caller.
            withContext(NonCancellable) { mutex.withLock { inflight = null } }
            deferred.completeExceptionally(t)
            ArmLogUtil.e(TAG, "refresh failed reason=$reason: ${t.message}", t)
            throw t
        }
    }

    // Blank or slash-only values fall back to the default; " /api/v2// " becomes "/api/v2".
    private fun normalizeBaseUrl(value: String?): String {
        if (value == null) return defaultBaseUrl
        val trimmed = value.trim()
        if (trimmed.isEmpty()) return defaultBaseUrl
        val slashTrimmed = trimmed.trimEnd('/')
        if (slashTrimmed.isEmpty()) return defaultBaseUrl
        return slashTrimmed
    }

    private companion object {
        const val TAG = "TokenManager"
        const val DEFAULT_BASE_URL: String = "/api/v1/sdk"
        const val REFRESH_SKEW_MS: Long = 60_000
    }
}
