/*
 * Synchronises the local bookshelf database with the remote renting list and sends book returns to
 * the remote service. fetch reads the renting list and updates or inserts one Bookshelf row per
 * item, downloading a small cover when none is stored. It then deletes the rows that getRecycled
 * reports for this sync time and removes downloaded book folders that have no matching row.
 * returnBook looks up the account's binding for a site and maps the reply, or any exception, to a
 * TclStatusCode. Both methods need the application instance and a valid API key before any network
 * call, and callers reach the class through one lazily created instance.
 */
package tw.zallevia.voler.cores

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.bookshelf.Bookshelf
import tw.zallevia.voler.enums.RentalTransType
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.security.APIKeyManager
import tw.zallevia.voler.security.CustomerErrorPresentation
import tw.zallevia.voler.security.SecurityCustomerErrorMapper
import tw.zallevia.voler.utils.ApiCallHelper

class BookshelfManager private constructor()
{
    /**
     * Success is reported only after the list has been applied and cleanup has run. A failure with
     * no mapped error (no application or no API key) sets includeApiKeyUnavailable to true, while
     * a mapped error sets customerError and clears that flag.
     */
    suspend fun fetch(): RentingListFetchResult
    {
        val app = TaiwanCloudLibraryApplication.instance ?: return RentingListFetchResult(success = false, customerError = null, includeApiKeyUnavailable = true)
        val bookshelfDao = app.mainDatabase.bookshelfDao()

        // Destructuring takes the five values from Security.secret by position, so the order of
        // these variables decides which value each one gets.
        val (timestamp, accountId, salt, model, deviceId) = Security.secret("/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/")
        var success = false
        var fetchError: CustomerErrorPresentation? = null
        try
        {
            val apiKey = APIKeyManager.instance.tryGetValidAPIKey()
                ?: return RentingListFetchResult(success = false, customerError = null, includeApiKeyUnavailable = true)
            if (!Utility.isNetworkAvailable())
            {
                // With no network no request is made, and the mapped error makes fetch return
                // customerError with success false.
                fetchError = SecurityCustomerErrorMapper.rentingListFromStatus(-1009)
            }
            else
            {
                val response = TclProtocolApi.retrofitService.getRentingList(accountId, salt, model, timestamp, deviceId)
                if (response.success)
                {
                    // The same timestamp is written to every touched row's syncTimestamp and
                    // passed to getRecycled, so all rows updated in this pass share one value.
                    val now = Utility.timestamp

                    val rentingItems = response.payload
                    // A null payload skips the updates, but cleanup still runs and the fetch still
                    // counts as a success.
                    if (rentingItems != null)
                    {
                        for (item in rentingItems)
                        {
                            val bookshelf = bookshelfDao.get(item.seqNo)
                            if (bookshelf != null)
                            {
                                bookshelf.expiryTimestamp = item.expiryTimestamp
                                bookshelf.isOpenedBook = item.isOpenedBook
                                bookshelf.syncTimestamp = now
                                // An existing row keeps its stored cover and only a missing cover
                                // is fetched. A failed download leaves it null, so a later fetch
                                // tries again.
                                if (bookshelf.coverImage == null)
                                {
                                    // The blocking URL read runs on the IO dispatcher. Any
                                    // exception is swallowed, so one bad image never stops the
                                    // sync.
                                    try { bookshelf.coverImage = withContext(Dispatchers.IO) {
                                        URL(item.coverImageUrl.small).readBytes()
                                    }
                                    } catch (_: Exception) {}
                                }
                                bookshelfDao.update(bookshelf)
                            }
                            else
                            {
                                var imageBytes: ByteArray? = null
                                try { imageBytes = withContext(Dispatchers.IO) {
                                    URL(item.coverImageUrl.small).readBytes()
                                }
                                } catch (_: Exception) {}
                                // The constructor arguments are positional and must follow
                                // Bookshelf's parameter order.
                                val bs = Bookshelf(
                                    item.seqNo, item.siteId,
                                    item.bookId, item.effectiveTimestamp,
                                    item.expiryTimestamp, item.creationTimestamp,
                                    imageBytes,
                                    item.title, item.articleAuthor,
                                    item.pictureAuthor, item.translator,
                                    item.isOpenedBook,
                                    RentalTransType.fromCode(item.transType),
                                    null, now
                                )
                                bookshelfDao.add(bs)
                            }
                        }
                    }

                    // Cleanup stale records
                    val obsoleteBookshelfRecords = bookshelfDao.getRecycled(now)
                    for (bs in obsoleteBookshelfRecords) bookshelfDao.delete(bs)

                    // Remove downloaded book folders that no longer belong to a bookshelf entry
                    val appContext = TaiwanCloudLibraryApplication.applicationContext()
                    // getExternalFilesDir may return null when external storage is unavailable,
                    // and then the folder cleanup is skipped.
                    val booksDir = appContext.getExternalFilesDir("Books")
                    if (booksDir != null)
                    {
                        booksDir.listFiles()?.forEach { per ->
                            if (per.isDirectory)
                            {
                                // Each folder name is treated as a bookId. For example, a folder
                                // named B123 survives only if getByBookId("B123") finds a row.
                                val bookId = per.name
                                val bookshelf = bookshelfDao.getByBookId(bookId)
                                if (bookshelf == null)
                                    per.deleteRecursively()
                            }
                        }
                    }

                    success = true
                }
                else
                {
                    fetchError = SecurityCustomerErrorMapper.rentingListFromStatus(response.error?.status)
                }
            }
        }
        catch (e: Exception)
        {
            // An exception from the request, the DAO or folder deletion ends up here. success
            // stays false and the mapped error is returned.
            ApiCallHelper.logApiError(e, "getRentingList", mapOf("accountId" to accountId))
            fetchError = SecurityCustomerErrorMapper.rentingListFromThrowable(e)
        }
        if (success)
            return RentingListFetchResult(success = true)
        else if (fetchError == null)
            return RentingListFetchResult(success = false, customerError = null, includeApiKeyUnavailable = true)
        else
            return RentingListFetchResult(success = false, customerError = fetchError, includeApiKeyUnavailable = false)
    }

    /**
     * Returns null when the reply has no error, or a status code otherwise. Local problems return
     * LocalBindingNotFound, ApiKeyUnavailable or NetworkUnavailable before any request is sent.
     */
    suspend fun returnBook(siteId: String, bookId: String): TclStatusCode?
    {
        val app = TaiwanCloudLibraryApplication.instance
            ?: return TclStatusCode.LocalBindingNotFound
        val bindingDao = app.chateauxDatabase.bindingDao()
        // The !! throws when no account id is set. This line is outside the try, so that exception
        // reaches the caller.
        val accountId = app.accountState.userIdLive.value!!
        val binding = bindingDao.getBySite(accountId, siteId)
            ?: return TclStatusCode.LocalBindingNotFound

        // The binding's site account id, the site id and the book id are appended to the argument,
        // so each call works with values tied to that book.
        val (timestamp, key, salt, model, deviceId) = Security.secret("/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/" + binding.siteAccountId + siteId + bookId)
        try
        {
            // reschedule = false is passed here, while fetch uses the default.
            val apiKey = APIKeyManager.instance.tryGetValidAPIKey(reschedule = false)
                ?: return TclStatusCode.ApiKeyUnavailable
            if (!Utility.isNetworkAvailable())
                return TclStatusCode.NetworkUnavailable

            val response = TclProtocolApi.retrofitService.returnBook(
                key, siteId, binding.siteAccountId, bookId, salt, model, timestamp, deviceId
            )
            // A reply without an error yields null, which callers read as a completed return.
            return response.error?.let { TclStatusCode.fromCode(it.status) }
        }
        catch (e: Exception)
        {
            ApiCallHelper.logApiError(e, "returnBook", mapOf("siteId" to siteId, "bookId" to bookId, "accountId" to key))
            // An exception becomes a network-like status when the mapper finds one, and
            // ServerError's code otherwise.
            return TclStatusCode.fromCode(SecurityCustomerErrorMapper.resolveNetworkLikeStatus(e) ?: TclStatusCode.ServerError.code)
        }
    }

    companion object
    {
        @Volatile
        private var INSTANCE: BookshelfManager? = null
        // Double-checked locking: the volatile read skips the lock once the instance exists, and
        // the second check inside synchronized stops two threads from each creating an instance.
        val instance: BookshelfManager get() = INSTANCE ?: synchronized(this) {
            val instance =  INSTANCE ?: (BookshelfManager())
            INSTANCE = instance
            instance
        }
    }
}
