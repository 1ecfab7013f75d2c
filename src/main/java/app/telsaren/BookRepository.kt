/*
 * Serves book pages and a few unrelated lookups from one class, where the constructor's kind picks
 * the branch each method takes. Book pages come from the stores held by ManagerProvider or from
 * TclProtocolApi. Before each TclProtocolApi call, the code checks that the active network uses
 * cellular, Wi-Fi or ethernet. Those network paths catch exceptions, log them and return an empty
 * PagedModel with page 0, or null for publisher books. categoryBooks passes this instance to
 * SeriesBooksPagingSource, and getData, the SeriesBooksRepository override, routes by kind to the
 * publisher, category or series fetch.
 */
package app.telsaren

import app.shared.SharedState
import tw.zallevia.voler.pagingSources.SeriesBooksPagingSource
import tw.zallevia.voler.repositories.SeriesBooksRepository
import tw.zallevia.voler.protocols.TclPublisherBooksPayloadItem
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import tw.zallevia.voler.protocols.TclCategoryBooksItem
import app.sync.ManagerProvider


import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.TextUtils
import android.util.Log

import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference

import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.Signature

import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.NoSuchPaddingException





import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.models.CollectionBookItemModel
import tw.zallevia.voler.models.PagedModel
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.utils.ApiCallHelper

/**
 * Every method branches on kind, so an instance only gives meaningful results for the branch
 * matching the kind it was built with: 0 and 1 for book lists, 6 to 11 for crypto lookups, 13 for
 * preferences and 19 for toString.
 */
class BookRepository(@JvmField val kind: Int) : SeriesBooksRepository() {

// The library callbacks (profile installer results, bitmap pool, menu presenter, rectangle shape outline)
    // of kinds no app code constructs are removed.

    /**
     * Fetch a page of collection books (kind 1) or of the rental history (other kinds)
     */
    suspend fun fetchCollectionPage(amount: Int, page: Int): PagedModel<*> {
        when (kind) {
            1 -> {
                // This fallback is returned unchanged when the store yields null, so a missing
                // page reports total 0 and page 0 instead of the requested page.
                var result: PagedModel<*> = PagedModel(emptyList<Any>(), 0, 0)
                val item = ManagerProvider.queueStore.getCollection(amount, page)
                if (item != null) {
                    // Each stored book is copied field by field into a CollectionBookItemModel,
                    // and the final argument is fixed to true for every entry in this branch.
                    val books = item.books.map { book ->
                        CollectionBookItemModel(
                            book.seqNo, book.siteId, book.bookId,
                            book.title, book.articleAuthor, book.pictureAuthor,
                            book.translator, book.coverImageUrl, book.creationTimestamp, true
                        )
                    }
                    // The total comes from the store, while the page number echoes the argument:
                    // page 3 with a stored total of 45 gives PagedModel(books, 45, 3).
                    result = PagedModel(books, item.total, page)
                }
                return result
            }
            else -> {
                var result: PagedModel<*> = PagedModel(emptyList<Any>(), 0, 0)
                // Concurrent callers share one fetcher (ManagerProvider creates it once).
                val fetcher = ManagerProvider.libraryStore
                // Unlike the collection branch, the rental-history books are passed through as
                // returned, with no mapping.
                val item = fetcher.fetchRentalHistory(amount, page)
                if (item != null) {
                    result = PagedModel(item.books, item.total, page)
                }
                return result
            }
        }
    }

    /**
     * Returns the raw publisher payload as Any? for getData to cast. The result is null when there
     * is no app context, no capabilities or none of the three transports, when the response is
     * unsuccessful, or when any exception occurs; exceptions are logged with the request
     * parameters first.
     */
    suspend fun getPublisherBooks(siteId: String, publisherId: Int, amount: Int, page: Int): Any? {
        try {
            val context = TaiwanCloudLibraryApplication.appContext() ?: return null
            val manager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return null
            // Only reach the server over cellular, Wi-Fi or ethernet
            if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            ) {
                return null
            }
            // This Retrofit call suspends; a failure, including a network error, lands in the
            // catch below rather than reaching the caller.
            val response = TclProtocolApi.retrofitService.getPublisherBooks(siteId, publisherId, amount, page)
            return if (response.success) response.payload else null
        } catch (e: Exception) {
            ApiCallHelper.logApiError(
                e, "getPublisherBooks",
                mapOf("siteId" to siteId, "publisherId" to publisherId, "page" to page, "amount" to amount)
            )
            return null
        }
    }

    /**
     * Fetch a page of category books (kind 0) or of series books (other kinds)
     */
    suspend fun getListBooks(siteId: String, listId: String, amount: Int, page: Int): PagedModel<*> {
        when (kind) {
            0 -> {
                var result: PagedModel<*> = PagedModel(emptyList<Any>(), 0, 0)
                try {
                    val context = TaiwanCloudLibraryApplication.appContext() ?: return result
                    val manager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
                    // Because && binds tighter than ||, this reads as "no capabilities, or none of
                    // cellular, Wi-Fi and ethernet", which is the same test the series branch
                    // makes in two steps.
                    if (capabilities == null
                        || !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    ) {
                        return result
                    }
                    val response = TclProtocolApi.retrofitService.getCategoryBooks(siteId, listId, amount, page)
                    if (response.success) {
                        val payload = response.payload
                        if (payload != null) {
                            // A successful response with a null payload still leaves the empty
                            // page-0 result in place.
                            result = PagedModel(payload.books, payload.total, page)
                        }
                    }
                } catch (e: Exception) {
                    // The error is logged under getCategoryBooks with the list id recorded as
                    // categoryId, and the empty result is returned.
                    ApiCallHelper.logApiError(
                        e, "getCategoryBooks",
                        mapOf("siteId" to siteId, "categoryId" to listId, "page" to page, "amount" to amount)
                    )
                }
                return result
            }
            else -> {
                // The series branch mirrors the category branch; only the endpoint and the log
                // keys differ.
                var result: PagedModel<*> = PagedModel(emptyList<Any>(), 0, 0)
                try {
                    val context = TaiwanCloudLibraryApplication.appContext() ?: return result
                    val manager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return result
                    if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    ) {
                        return result
                    }
                    val response = TclProtocolApi.retrofitService.getSeriesBooks(siteId, listId, amount, page)
                    if (response.success) {
                        val payload = response.payload
                        if (payload != null) {
                            result = PagedModel(payload.books, payload.total, page)
                        }
                    }
                } catch (e: Exception) {
                    // The list id is recorded under the key "series" here, so log searches must
                    // use a different key than for categories.
                    ApiCallHelper.logApiError(
                        e, "getSeriesBooks",
                        mapOf("siteId" to siteId, "series" to listId, "page" to page, "amount" to amount)
                    )
                }
                return result
            }
        }
    }

    /** Paged books of a category (kind 0), 27 a page, for CategoryViewModel. */
    fun categoryBooks(siteId: String, categoryId: String): Flow<PagingData<TclCategoryBooksItem>> =
        Pager(PagingConfig(27), 1) { SeriesBooksPagingSource(siteId, categoryId, this) }.flow

    /** A page for SeriesBooksPagingSource: a category (kind 0) or series (4) by id, a publisher (2) by its number. */
    override suspend fun getData(siteId: String?, series: String?, amount: Int, page: Int): PagedModel<TclCategoryBooksItem> {
        // For kind 2, series carries the publisher number: a non-numeric value makes toInt throw
        // NumberFormatException, and a null siteId or series makes the !! assertions throw.
        if (kind == 2) {
            val payload = getPublisherBooks(siteId!!, series!!.toInt(), amount, page) as TclPublisherBooksPayloadItem?
                ?: return PagedModel(emptyList(), 0, 0)
            // When total is null, records is used instead, so total null with records 40 reports
            // 40.
            return PagedModel(payload.books, payload.total ?: payload.records, page)
        }
        // The cast is unchecked because of erasure, so a list whose elements are not
        // TclCategoryBooksItem fails only when an element is read.
        @Suppress("UNCHECKED_CAST")
        return getListBooks(siteId!!, series!!, amount, page) as PagedModel<TclCategoryBooksItem>
    }

    /**
     * Kinds 6 to 11 choose Cipher, KeyAgreement, KeyFactory, KeyPairGenerator, Mac or
     * MessageDigest, and any other kind falls through to Signature. A null provider means the
     * default provider lookup. An unknown algorithm throws NoSuchAlgorithmException, and Cipher
     * can also throw NoSuchPaddingException.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    fun getInstance(algorithm: String, provider: Provider?): Any {
        return when (kind) {
            6 -> if (provider == null) Cipher.getInstance(algorithm) else Cipher.getInstance(algorithm, provider)
            7 -> if (provider == null) KeyAgreement.getInstance(algorithm) else KeyAgreement.getInstance(algorithm, provider)
            8 -> if (provider == null) KeyFactory.getInstance(algorithm) else KeyFactory.getInstance(algorithm, provider)
            9 -> if (provider == null) KeyPairGenerator.getInstance(algorithm) else KeyPairGenerator.getInstance(algorithm, provider)
            10 -> if (provider == null) Mac.getInstance(algorithm) else Mac.getInstance(algorithm, provider)
            11 -> if (provider == null) MessageDigest.getInstance(algorithm) else MessageDigest.getInstance(algorithm, provider)
            else -> if (provider == null) Signature.getInstance(algorithm) else Signature.getInstance(algorithm, provider)
        }
    }

    /**
     * Double-checked creation: the first read avoids locking once an instance exists, and the
     * second read under the class monitor lets only one of several callers racing through here
     * create a SharedState.
     */
    fun getSharedState(): SharedState {
        val current = SharedState.instance
        if (current == null) {
            synchronized(SharedState::class.java) {
                var created = SharedState.instance
                if (created == null) {
                    created = SharedState()
                    SharedState.instance = created
                }
                return created
            }
        }
        return current
    }

    /**
     * Kind 13 requires an EditTextPreference and any other kind a ListPreference; a mismatched
     * preference throws ClassCastException. Since TextUtils.isEmpty(null) is true, both branches
     * return the string resource, looked up through the preference's own context.
     */
    fun provideSummary(preference: Preference): CharSequence? {
        return when (kind) {
            13 -> {
                val editTextPreference: Preference = preference as EditTextPreference
                // Summary string resource shown for the preference
                if (TextUtils.isEmpty(null)) editTextPreference.context.getString(2131951975) else null
            }
            else -> {
                val listPreference: Preference = preference as ListPreference
                if (TextUtils.isEmpty(null)) listPreference.context.getString(2131951975) else null
            }
        }
    }

    /**
     * Only kind 19 has a fixed name; every other kind defers to SeriesBooksRepository's toString.
     */
    override fun toString(): String {
        return when (kind) {
            19 -> "RectangleShape"
            else -> super.toString()
        }
    }

    companion object {
        @JvmField
        var sharedInstance: BookRepository? = null

        @JvmField
        var sharedInstanceAlt: BookRepository? = null
    }
}
