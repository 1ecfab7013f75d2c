/*
 * Fetches an App Check token with up to three attempts while letting concurrent callers share one
 * in-flight result per forceRefresh value. acquire, under AppCheckTokens.tokenLock, either returns
 * the pending deferred or creates and registers a new one. Only the caller that created it runs
 * fetchWithRetries, which completes the deferred with the token or with AllRetriesFailed. The
 * others just await it. The finally block in fetch then empties the slot, so the next call starts
 * a new fetch.
 */
package tw.zallevia.voler.security

import android.util.Log
import app.apikey.AppCheckTokens
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.withLock
import kotlin.random.Random

/**
 * AppCheckTokenFetcher — 帶重試的 App Check 取得器。
 *
 * 最多嘗試 3 次，僅對可重試的錯誤重試，不可重試的錯誤立即停止。
 * 重試間隔: 1s, 2s（指數退避 + 最多 50% jitter）。
 * 同一 forceRefresh 的並行請求共用同一個進行中的結果。
 */
internal class AppCheckTokenFetcher(
    private val forceRefresh: Boolean,
) {
    internal suspend fun fetch(): String {
        // isNewAcquisition is true only for the caller that registered the deferred.
        val (deferred, isNewAcquisition) = acquire()
        if (!isNewAcquisition) {
            // Waiters get the same token or the same exception as the fetching caller.
            return deferred.await()
        }
        return try {
            fetchWithRetries(deferred)
        } finally {
            // In finally so the slot is cleared even on cancellation and later calls start a new
            // fetch. Waiters get a failure if this caller stops before completing the deferred.
            if (!deferred.isCompleted) {
                deferred.completeExceptionally(
                    AppCheckException.AllRetriesFailed(kotlinx.coroutines.CancellationException("App Check fetch cancelled")))
            }
            // NonCancellable lets clearScope take the lock and clear the slot even when this
            // coroutine is being cancelled.
            withContext(NonCancellable) { clearScope(deferred) }
        }
    }

    private suspend fun acquire(): Pair<kotlinx.coroutines.CompletableDeferred<String>, Boolean> {
        AppCheckTokens.tokenLock.withLock {
            // Forced and normal requests use separate slots, so a forced refresh never joins a
            // pending non-forced fetch.
            val existing = if (forceRefresh) AppCheckTokens.pendingForcedRequest else AppCheckTokens.pendingRequest
            if (existing != null) return Pair(existing, false)
            val created = kotlinx.coroutines.CompletableDeferred<String>().also {
                if (forceRefresh) AppCheckTokens.pendingForcedRequest = it else AppCheckTokens.pendingRequest = it
            }
            return Pair(created, true)
        }
    }

    private suspend fun fetchWithRetries(deferred: kotlinx.coroutines.CompletableDeferred<String>): String {
        var lastException: Exception? = null
        for (attempt in 1..3) {
            try {
                val token = AppCheckTokens.fetchAppCheckToken(forceRefresh = forceRefresh)
                Log.i("AppCheckManager", "App Check Token 取得成功（第 $attempt 次嘗試，forceRefresh=$forceRefresh）")
                deferred.complete(token)
                return token
            } catch (e: Exception) {
                Log.w("AppCheckManager", "App Check 失敗（第 $attempt 次，forceRefresh=$forceRefresh）: ${e.message}")
                AppCheckTokens.logAppCheckFailure(attempt, e)
                lastException = e
                if (attempt < 3 && AppCheckTokens.isRetryable(e)) {
                    // Attempt 1 waits 1000 ms plus up to 50% jitter (at most 1500 ms). Attempt 2
                    // waits 2000 ms (at most 3000 ms). Attempt 3 never waits.
                    val baseBackoffMs = (1L shl (attempt - 1)) * 1000L
                    val jitteredBackoffMs = (baseBackoffMs * (1.0 + Random.nextDouble() * 0.5)).toLong()
                    Log.d("AppCheckManager", "等待 ${jitteredBackoffMs}ms 後重試（基礎 ${baseBackoffMs}ms + jitter）...")
                    delay(jitteredBackoffMs)
                } else if (!AppCheckTokens.isRetryable(e)) {
                    Log.w("AppCheckManager", "App Check 錯誤不可重試，停止重試流程")
                    break
                }
            }
        }
        // lastException is set here, because the loop returns on success and records every caught
        // failure.
        val finalException = AppCheckException.AllRetriesFailed(lastException!!)
        deferred.completeExceptionally(finalException)
        throw finalException
    }

    private suspend fun clearScope(deferred: kotlinx.coroutines.CompletableDeferred<String>) {
        AppCheckTokens.tokenLock.withLock {
            if (forceRefresh) {
                // The identity check clears the slot only when it still holds this fetch's
                // deferred.
                if (AppCheckTokens.pendingForcedRequest === deferred) AppCheckTokens.pendingForcedRequest = null
            } else {
                if (AppCheckTokens.pendingRequest === deferred) AppCheckTokens.pendingRequest = null
            }
        }
    }
}
