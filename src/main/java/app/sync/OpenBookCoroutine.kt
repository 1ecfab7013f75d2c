/*
 * Tells the server that a bookshelf book was opened, then keeps or clears a pending record of that
 * event depending on the outcome. run needs an API key and a cellular, Wi-Fi or Ethernet
 * transport. Without either, on a retryable error, or on an unexpected exception, it enqueues the
 * event with OpenBookSyncManager for a later attempt. Success marks the local entry opened.
 * Success or a non-retryable failure deletes the pending record through the DAO. Every normal
 * return notifies the callback, with true only for a successful response.
 */
package app.sync

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import app.bookshelf.ui.StatusCallback
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.binding.Binding
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclOpenBookApiResponse
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.security.APIKeyManager

internal class OpenBookCoroutine(
    private val accountId: String,
    private val repository: BookManager,
    private val binding: Binding,
    private val callback: StatusCallback
)
{
    suspend fun run() {
        // Taken before the try so the catch block can enqueue with it too.
        val instance = OpenBookSyncManager.getInstance()
        try{
            val apiKeyManager = APIKeyManager.instance
                ?: throw IllegalStateException("APIKeyManager not initialized. Call APIKeyManager.initialize(context) first.")
            // A null key queues the event under ApiKeyUnavailable and reports failure without
            // touching the network.
            val apiKey = apiKeyManager.requestApiKey(false)
            if (apiKey == null) {
                instance.enqueue(
                    accountId,
                    repository.bookshelf.seqNo,
                    repository.bookshelf.siteId,
                    repository.bookshelf.bookId,
                    binding.siteAccountId,
                    "open-book API key unavailable",
                    TclStatusCode.ApiKeyUnavailable.code
                )
                BookManager.notifyStatus(false, callback)
                return
            }
            // Stays null when no usable transport is found, which the next check treats as a
            // network failure.
            var response: TclOpenBookApiResponse? = null
            val app = TaiwanCloudLibraryApplication.instance
            val cm = app?.let {
                it.applicationContext.getSystemService(
                    android.content.Context.CONNECTIVITY_SERVICE
                ) as ConnectivityManager
            }
            val activeNetwork = cm?.activeNetwork
            val caps = cm?.getNetworkCapabilities(activeNetwork)
            val hasInternet = caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
                    || caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
                    || caps?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true

                if (hasInternet) {
                    // Signed over the fixed prefix plus site account, site and book ids, as in the
                    // book-key request, and only when a request will be sent.
                    val signer = RequestSigner.sign(
                        "/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/" + binding.siteAccountId +
                                repository.bookshelf.siteId + repository.bookshelf.bookId
                    )
                    response = TclProtocolApi.retrofitService.openBook(
                        signer.accountId, repository.bookshelf.siteId, binding.siteAccountId,
                        repository.bookshelf.bookId, signer.model, signer.deviceId, signer.timestamp, signer.secret
                    )
                }
            if (response == null) {
                instance.enqueue(
                    accountId,
                    repository.bookshelf.seqNo,
                    repository.bookshelf.siteId,
                    repository.bookshelf.bookId,
                    binding.siteAccountId,
                    "open-book network unavailable",
                    TclStatusCode.NetworkUnavailable.code
                )
                BookManager.notifyStatus(false, callback)
                return
            }

            if(!response.success){
                // A missing error status becomes Unknown's code, and Unknown is in the retry list,
                // so a failure with no status is retried.
                val code = response.error?.status ?: TclStatusCode.Unknown.code
                // firstOrNull takes the first constant in declaration order with this code. A code
                // no constant carries gives null, which retries. Example: status equal to
                // DataNotFound's code gives RENTAL_ENDED.
                val statusCode = TclStatusCode.values().firstOrNull { it.code == code }
                // Unknown codes and transient failures are retried; others drop the pending acknowledgement
                val action = if (statusCode == null) {
                    OpenBookFailureAction.RETRY
                } else if (statusCode == TclStatusCode.DataNotFound) {
                    OpenBookFailureAction.RENTAL_ENDED
                } else {
                    when (statusCode) {
                        TclStatusCode.DatabaseConnectionFailed,
                        TclStatusCode.DatabaseRuntimeFailed,
                        TclStatusCode.Unauthorized,
                        TclStatusCode.IncorrectToken,
                        TclStatusCode.ServerError,
                        TclStatusCode.Unknown,
                        TclStatusCode.RateLimit,
                        TclStatusCode.NoTokenProvided,
                        TclStatusCode.EmergencyBypassRateLimited,
                        TclStatusCode.AppCheckTokenInvalid,
                        TclStatusCode.Cooldown,
                        TclStatusCode.ServiceUnavailable -> OpenBookFailureAction.RETRY
                        else -> OpenBookFailureAction.DROP
                    }
                }
                // RENTAL_ENDED and DROP both reach the else branch and delete the pending
                // acknowledgement; only RETRY enqueues, putting the raw code in the reason text.
                if (action == OpenBookFailureAction.RETRY) {
                    instance.enqueue(
                        accountId,
                        repository.bookshelf.seqNo,
                        repository.bookshelf.siteId,
                        repository.bookshelf.bookId,
                        binding.siteAccountId,
                        "open-book status failure: $code",
                        code
                    )
                } else {
                    // The delete runs on the IO dispatcher; a null DAO skips it.
                    withContext(Dispatchers.IO) {
                        OpenBookSyncManager.getOpenBookPendingEventDao()?.deleteAcknowledgedRental(accountId, repository.bookshelf.seqNo, repository.bookshelf.siteId, repository.bookshelf.bookId)
                    }
                }
            } else {
                // isOpenedBook is set only when the repository reports the update; the pending
                // record is deleted either way because the server call succeeded.
                val booleanResult = RentalSyncRepository.getInstance().openBookshelfEntry(accountId, repository.bookshelf.seqNo, repository.bookshelf.siteId, repository.bookshelf.bookId)
                if (booleanResult) {
                    repository.bookshelf.isOpenedBook = true
                }
                withContext(Dispatchers.IO) {
                    OpenBookSyncManager.getOpenBookPendingEventDao()?.deleteAcknowledgedRental(accountId, repository.bookshelf.seqNo, repository.bookshelf.siteId, repository.bookshelf.bookId)
                }
            }
            // Reached after success and after every handled failure, so retried or dropped
            // failures report false here.
            BookManager.notifyStatus(response.success, callback)

        }
        catch (e: CancellationException) {
            // Rethrown so that cancellation is not queued for retry like a failure.
            throw e
        }
        catch (e: Exception) {
            Log.d("EX", e.message.toString())
            // Any other exception is queued with its message as the reason and a null status code.
            instance.enqueue(
                accountId,
                repository.bookshelf.seqNo,
                repository.bookshelf.siteId,
                repository.bookshelf.bookId,
                binding.siteAccountId,
                e.message.toString(),
                null
            )
            BookManager.notifyStatus(false, callback)
        }

    }
}
