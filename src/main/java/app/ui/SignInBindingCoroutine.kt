/*
 * Stores a new binding built from a sign-in payload, then switches to the main dispatcher to run
 * SignInBindingMainBlock with the application and payload. The repository add completes before the
 * main-thread block starts.
 */
package app.ui

import app.sync.TimeSyncService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.binding.Binding
import tw.zallevia.voler.database.binding.BindingRepository
import tw.zallevia.voler.protocols.TclLibrarySignInPayload

internal class SignInBindingCoroutine(
    @JvmField val application: TaiwanCloudLibraryApplication,
    @JvmField val payload: TclLibrarySignInPayload
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val taiwanCloudLibraryApplication = this.application
        val repository: BindingRepository = taiwanCloudLibraryApplication.bindingRepository()
        val it = payload
        val accountId = it.accountId
        val siteId = it.siteId
        val siteAccountId = it.siteAccountId
        val expiration = it.expiration
        val token = it.token
        // This is the current clock time converted to Int, passed as the Binding argument after
        // the fixed 0.
        val iF_TRUSTED_KYBER = TimeSyncService.clock().now().toInt()
        val issuedAt = it.issuedAt
        // When the payload has no issuedAt, the current clock time, converted to Int and widened
        // to Long, is used instead.
        val l: Long = issuedAt
            ?: TimeSyncService.clock().now().toInt().toLong()
        val binding = Binding(
            accountId,
            siteId,
            "",
            siteAccountId,
            null,
            token,
            expiration,
            0,
            iF_TRUSTED_KYBER,
            issuedAt = l
        )
        repository.add(binding)
        withContext(Dispatchers.Main, SignInBindingMainBlock(taiwanCloudLibraryApplication, it, null))
    }
}
