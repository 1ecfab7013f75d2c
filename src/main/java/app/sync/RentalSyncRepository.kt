/*
 * Syncs the signed-in account's rented books between the server and the local bookshelf database,
 * and also marks books as opened and returns them. fetchRentingList signs a request, fetches the
 * renting list, then updates or inserts one row per book. It stamps every touched row with the
 * same sync time, deletes the rows that DAO query reports for that time, and cleans the book
 * storage folder. openBookshelfEntry writes the opened flag and then publishes an acknowledgement
 * on requestGate. returnBook calls the server and turns any failure into a TclStatusCode. All
 * three methods read the application singleton's database and current user, and they fail early
 * when that singleton is null.
 */
package app.sync

import android.net.ConnectivityManager
import app.apikey.ErrorPresentation
import app.repair.StorageCleanupResult
import app.storage.cleanupBookStorage
import app.util.ViewUtilsBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import retrofit2.HttpException
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.bookshelf.Bookshelf
import tw.zallevia.voler.enums.RentalTransType
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.ApiConnectionException
import tw.zallevia.voler.protocols.ApiNetworkException
import tw.zallevia.voler.protocols.ApiTimeoutException
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.security.APIKeyManager
import tw.zallevia.voler.utils.ApiCallHelper

class RentalSyncRepository {
    companion object {
        @Volatile
        @get:JvmName("peekInstance")
        var instance: RentalSyncRepository? = null

        /** The shared repository, created on first use. */
        fun getInstance(): RentalSyncRepository = ManagerProvider.accountStore
    }

    /**
     * tryEmit never suspends here. With no subscribers the value is simply dropped. With
     * subscribers, up to 200 unconsumed acknowledgements are buffered, and past that tryEmit
     * returns false.
     */
    private val requestLimiter = MutableSharedFlow<OpenBookAcknowledgement>(extraBufferCapacity = 200)
    /**
     * Read-only view of the same flow, so only this class can emit into it.
     */
    val requestGate = requestLimiter.asSharedFlow()

    /**
     * Returns a result with isOffline set in two places: the early no-connectivity check, and the
     * catch block when the error codes point to connectivity. A null message from any branch means
     * a global dialog is expected to handle the failure.
     */
    suspend fun fetchRentingList(): RentingListFetchResult {
        val app = TaiwanCloudLibraryApplication.instance
            ?: return RentingListFetchResult(success = false, customerError = null, handledByGlobalDialog = true)
        // This check runs before signing or calling the key manager, so an offline device makes no
        // request and gets the mapped -1009 message with isOffline set.
        if (RequestSigner.getConnectivityState(app) == ConnectivityState.NONE) {
            return RentingListFetchResult(success = false, customerError = ViewUtilsBase.mapLoanListError(-1009), handledByGlobalDialog = false, isOffline = true)
        }
        val dao = app.mainDatabase.bookshelfDao()
        // One signature serves the request, the account-ownership check below and the error log,
        // so all three use the same accountId.
        val sig = RequestSigner.signRequest("/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/")
        return try {
            val keyManager = APIKeyManager.getInstance() ?: throw IllegalStateException("APIKeyManager not initialized. Call APIKeyManager.initialize(context) first.")
            // A null key gives a failure with no message, which buildResult turns into
            // handledByGlobalDialog = true.
            val apiKey = keyManager.requestApiKey(true)
            if (apiKey == null) {
                buildResult(false, StorageCleanupResult.EMPTY, null)
            } else {
                val response = TclProtocolApi.getRetrofitService().getRentingList(sig.accountId, sig.deviceModel, sig.deviceId, sig.timestamp, sig.signature)
                val currentAccountId = app.accountState.userIdLive.value
                // This runs after the response arrives. If the signed account is empty or no
                // longer the current user, nothing is written to the database.
                if (sig.accountId.isNullOrEmpty() || sig.accountId != currentAccountId) {
                    buildResult(false, StorageCleanupResult.EMPTY, null)
                } else {
                    // A payload is kept only when success is true and error is null. Otherwise the
                    // error status, which may itself be null, picks the message.
                    val payload = if (response.success && response.error == null) {
                        response.payload
                    } else {
                        null
                    }
                    if (payload == null) {
                        val message = ViewUtilsBase.mapLoanListError(response.error?.status)
                        buildResult(false, StorageCleanupResult.EMPTY, message)
                    } else {
                        // One timestamp for the whole pass, so every refreshed or inserted row
                        // carries an identical value for getRecycled to compare against.
                        val syncTimestamp = TimeSyncService.lock.getDatabaseHolder().currentTime().toInt().toLong()
                        for (book in payload) {
                            val existing = dao.get(book.seqNo)
                            if (existing != null) {
                                dao.updateFromRentingList(book.seqNo, book.expiryTimestamp, book.isOpenedBook, syncTimestamp)
                                // A cover is fetched only for rows that have none. A failed fetch
                                // is ignored so the rest of the sync continues, but cancellation
                                // is rethrown so the coroutine still stops.
                                if (existing.coverImage == null) {
                                    try {
                                        @Suppress("UNCHECKED_CAST")
                                        val coverData = withContext(
                                            Dispatchers.IO,
                                            CoverImageLoader(book, null) as suspend CoroutineScope.() -> ByteArray
                                        )
                                        dao.updateCoverImageIfMissing(book.seqNo, coverData)
                                    } catch (e: CancellationException) {
                                        throw e
                                    } catch (_: Exception) {
                                    }
                                }
                            } else {
                                // For a new row, a failed cover fetch yields a null cover and the
                                // row is still inserted.
                                val coverData = try {
                                    @Suppress("UNCHECKED_CAST")
                                    withContext(
                                        Dispatchers.IO,
                                        CoverImageFetcher(book, null) as suspend CoroutineScope.() -> ByteArray
                                    )
                                } catch (e: CancellationException) {
                                    throw e
                                } catch (_: Exception) {
                                    null
                                }
                                dao.add(
                                    Bookshelf(
                                        book.seqNo,
                                        book.siteId,
                                        book.bookId,
                                        book.effectiveTimestamp,
                                        book.expiryTimestamp,
                                        book.creationTimestamp,
                                        coverData,
                                        book.title,
                                        book.articleAuthor,
                                        book.pictureAuthor,
                                        book.translator,
                                        book.isOpenedBook,
                                        RentalTransType.fromCode(book.transType),
                                        null,
                                        syncTimestamp
                                    )
                                )
                            }
                        }
                        // Entries not refreshed by this sync are dropped
                        for (recycledItem in dao.getRecycled(syncTimestamp)) {
                            // Deletion runs only after every payload row has been stamped. If it
                            // ran earlier, rows still present on the server could be removed.
                            dao.delete(recycledItem)
                        }
                        // Book files are checked against the set of bookIds in this payload. An
                        // empty payload gives an empty set, and the cleanup result is returned as
                        // orphans.
                        buildResult(true, cleanupBookStorage(TaiwanCloudLibraryApplication.applicationContext().getExternalFilesDir("Books"), payload.map { it.bookId }.toSet()), null)
                    }
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the generic catch so it is never reported as an API
            // error.
            throw e
        } catch (e: Exception) {
            ApiCallHelper.logApiError(e, "getRentingList", mapOf("accountId" to sig.accountId))
            val errorCode = ViewUtilsBase.getNetworkErrorCode(e)
            val message = ViewUtilsBase.mapLoanListError(errorCode).withSuffix(
                ViewUtilsBase.getHttpStatusCode(e)
            )
            // Offline is flagged only when the network is not validated and the code is -1009 or
            // -1001. For example, a -1001 timeout on a validated network gives isOffline = false
            // with a message.
            val isOffline = RequestSigner.getConnectivityState(app) != ConnectivityState.VALIDATED && (errorCode == -1009 || errorCode == -1001)
            buildResult(false, StorageCleanupResult.EMPTY, message, isOffline)
        }
    }

    /**
     * Success always wins. On failure, a null message means a global dialog handles it, so
     * buildResult(false, EMPTY, null, true) still returns isOffline = false.
     */
    private fun buildResult(
        success: Boolean,
        orphans: StorageCleanupResult,
        message: ErrorPresentation?,
        isOffline: Boolean = false
    ): RentingListFetchResult {
        return when {
            success -> RentingListFetchResult(success = true, orphans = orphans)
            message == null -> RentingListFetchResult(success = false, customerError = null, handledByGlobalDialog = true)
            else -> RentingListFetchResult(success = false, customerError = message, handledByGlobalDialog = false, isOffline = isOffline)
        }
    }

    /**
     * Returns true only when the current user matches accountId and exactly one row was updated.
     * With a shelfId, the row must also match siteId and bookId. Without one, the first row for
     * that site and book is used.
     */
    fun openBookshelfEntry(accountId: String, shelfId: Long?, siteId: String, bookId: String): Boolean {
        val app = TaiwanCloudLibraryApplication.instance ?: return false
        if (app.accountState.userIdLive.value != accountId) return false
        val dao = app.mainDatabase.bookshelfDao()
        val bookshelf = if (shelfId != null) {
            dao.get(shelfId)?.takeIf { it.siteId == siteId && it.bookId == bookId }
        } else {
            dao.getAllBySiteAndBookId(siteId, bookId).firstOrNull()
        }
        if (bookshelf == null || dao.updateOpenedBook(bookshelf.seqNo, true) != 1) {
            return false
        }
        // The in-memory object is updated to match the row that was just written, so the
        // acknowledgement reflects the stored state.
        bookshelf.isOpenedBook = true
        // The emit result is ignored, so true is returned even when no subscriber receives the
        // acknowledgement.
        requestLimiter.tryEmit(OpenBookAcknowledgement(accountId, bookshelf.seqNo, bookshelf.siteId, bookshelf.bookId))
        return true
    }

    /**
     * Returns null when the server response has no error, which is the success case. Every other
     * outcome is a status code.
     */
    suspend fun returnBook(siteId: String, bookId: String): TclStatusCode? {
        val app = TaiwanCloudLibraryApplication.instance
            ?: return TclStatusCode.LocalBindingNotFound
        val accountId = app.accountState.userIdLive.value!!
        val binding = app.bindingRepository.getBySite(accountId, siteId)
            ?: return TclStatusCode.LocalBindingNotFound
        
        // Unlike the list request, the signed string also carries the site account, site and book,
        // so the signature is tied to this one book.
        val sig = RequestSigner.signRequest("/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/${binding.siteAccountId}$siteId$bookId")
        return try {
            val keyManager = APIKeyManager.getInstance() ?: throw IllegalStateException("APIKeyManager not initialized. Call APIKeyManager.initialize(context) first.")
            val apiKey = keyManager.requestApiKey(false)
            if (apiKey == null) {
                TclStatusCode.ApiKeyUnavailable
            } else {
                val context = TaiwanCloudLibraryApplication.instance
                val connectivityManager = context?.applicationContext?.getSystemService("connectivity") as ConnectivityManager?
                val caps = connectivityManager?.let { it.getNetworkCapabilities(it.activeNetwork) }
                // Without capabilities, or without any of the three listed transports, the result
                // is NetworkUnavailable and no request is sent.
                if (caps == null || !(caps.hasTransport(0) || caps.hasTransport(1) || caps.hasTransport(3))) {
                    TclStatusCode.NetworkUnavailable
                } else {
                    val response = TclProtocolApi.getRetrofitService().returnBook(sig.accountId, siteId, binding.siteAccountId, bookId, sig.deviceModel, sig.deviceId, sig.timestamp, sig.signature)
                    // Any error status is mapped through fromCode, and the absence of an error
                    // leaves the result null.
                    response.error?.let { TclStatusCode.fromCode(it.status) }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiCallHelper.logApiError(e, "returnBook", mapOf(
                "siteId" to siteId,
                "bookId" to bookId,
                "accountId" to sig.accountId
            ))
            // First recognised exception along the cause chain decides the status code
            val code = generateSequence<Throwable>(e) { it.cause }
                .firstNotNullOfOrNull { throwable ->
                    when (throwable) {
                        is HttpException -> -1011
                        is ApiTimeoutException, is SocketTimeoutException -> -1001
                        is ApiConnectionException, is ApiNetworkException, is UnknownHostException, is ConnectException -> -1009
                        else -> null
                    }
                }
                ?: TclStatusCode.ServerError.code
            // The numeric code is turned back into the status that is returned.
            TclStatusCode.fromCode(code)
        }
    }
}
