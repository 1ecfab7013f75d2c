/*
 * Turns the callback-based forced category refresh into a suspend call that resumes with the
 * refresh's success flag as the key check.
 */
package app.repair

import app.sync.CategoryRepository
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 以**強制重新整理類別**重新校驗 [apiKey]，公開結果僅 Boolean（刷新是否成功）。
 */
suspend fun recheckApiKey(apiKey: String): Boolean = suspendCancellableCoroutine { continuation ->
    CategoryRepository.ensureInitialized()
    // The isActive check skips resuming once cancelled or already resumed.
    CategoryRepository.refreshCategories(apiKey, force = true) { success ->
        if (continuation.isActive) continuation.resume(success, onCancellation = null)
    }
}
