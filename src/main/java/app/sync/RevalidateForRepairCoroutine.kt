/*
 * Loops over the stored bindings that match the pattern and have a password, and re-sends each
 * saved password through addBinding in relogin mode. Any returned credential is stored through
 * addBindingFromCredential. A binding rejected with AccountMismatch or SessionRevoked is reset and
 * its failure reported. An AccountMismatch also triggers one awaited refreshBindings call after
 * the loop. The result pairs the number of bindings considered with the number repaired.
 */
package app.sync

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclProtocolApi

/**
 * Re-submits every stored site credential of the account and counts the bindings that were repaired.
 */
internal suspend fun BindingManager.revalidateForRepair(
    schemePattern: String,
): app.sync.BindingRevalidationResult {
    // Without an application instance nothing can be read, so zero bindings and zero repairs are
    // reported.
    val application = TaiwanCloudLibraryApplication.instance ?: return app.sync.BindingRevalidationResult(0, 0)
    val bindings = application.bindingRepository
        .get(schemePattern)
        .filter { it.sitePassword != null }

    var repairedCount = 0
    var shouldRefreshBindings = false

    for (binding in bindings) {
        val password = binding.sitePassword.orEmpty()
        // Empty passwords are skipped, but they still count toward bindings.size in the result.
        if (password.isEmpty()) continue
        // Falls back to siteAccountId when loginAccountId is null or empty; this id is both sent
        // as siteAccountId and stored as loginAccount.
        val signingAccountId = binding.loginAccountId.takeIf { !it.isNullOrEmpty() } ?: binding.siteAccountId
        val signed = RequestSigner.sign("/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/" + signingAccountId + binding.siteId + password + "relogin")
        val timestamp = signed.timestamp
        // A binding whose signed account id differs from schemePattern is skipped without any
        // request.
        if (signed.accountId != schemePattern) continue

        try {
            val response = TclProtocolApi.retrofitService.addBinding(
                accountId = schemePattern,
                model = signed.model,
                deviceId = signed.deviceId,
                timestamp = timestamp,
                secret = signed.secret,
                siteId = binding.siteId,
                siteAccountId = signingAccountId,
                sitePassword = password,
                silent = true,
                captcha = null,
                captchaId = null,
                mode = "relogin",
            )
            val resultPayload = response.payload
            if (response.success && resultPayload != null) {
                this.addBindingFromCredential(
                    accountId = schemePattern,
                    credential = resultPayload,
                    siteId = binding.siteId,
                    loginAccount = signingAccountId,
                    pwd = password,
                    remember = true,
                )
                // Only a success flag with a non-null payload counts as a repair; continue
                // bypasses the rejection handling.
                repairedCount++
                continue
            }

            val status = TclStatusCode.fromCode(response.error?.status)
            if (status == TclStatusCode.AccountMismatch || status == TclStatusCode.SessionRevoked) {
                this.resetBinding(schemePattern, binding.siteId)
                this.reportReloginFailure(binding.siteId, status)
            }

            if (status == TclStatusCode.AccountMismatch) {
                // Set here so that refreshBindings runs at most once, after the loop, instead of
                // per binding.
                shouldRefreshBindings = true
            }
            Log.d(
                "BindingManager",
                "revalidateForRepair rejected: siteId=${binding.siteId}, status=${response.error?.status}",
            )

            // A revoked session on such an account ends the revalidation early.
            if (
                schemePattern.contains("@#@", false) &&
                status == TclStatusCode.SessionRevoked
            ) {
                withContext(Dispatchers.Main, app.sync.SiteIdUpdateCoroutine(binding, null) as suspend CoroutineScope.() -> Unit)

                // This early return skips the pending refresh and still reports the full binding
                // count.
                return BindingRevalidationResult(bindings.size, repairedCount)
            }
        } catch (error: Exception) {
            // A thrown request is logged and the loop moves on to the next binding.
            Log.d("BindingManager", "revalidateForRepair failed: ${error.message}")
        }
    }

    if (shouldRefreshBindings) {
        // Waits until the bindings have been reloaded.
        suspendCancellableCoroutine<Any?> { continuation ->
            this.refreshBindings { success ->
                if (continuation.isActive) {
                    // The isActive check prevents a callback that arrives after cancellation from
                    // resuming the continuation.
                    continuation.resume(success) {}
                }
            }
        }
    }

    return BindingRevalidationResult(bindings.size, repairedCount)
}
