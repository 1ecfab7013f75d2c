/*
 * Backs the rental bookshelf screen with LiveData for loading, books, messages, offline status and
 * whether a return is allowed. Construction registers a default-network callback and starts a flow
 * collector, and onCleared unregisters the callback. Loading either launches a full refresh on
 * first load or re-sorts the rows already in the database. The companion helpers turn a
 * renting-list fetch result into message, offline and return-allowed state, and sort books by the
 * saved preference.
 */
package app.book

import android.app.Application
import android.net.ConnectivityManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import app.sync.FootprintUtil
import tw.zallevia.voler.database.bookshelf.Bookshelf
import app.sync.NetworkChangeCallback
import app.sync.RentingListFetchResult
import app.sync.TimeSyncService
import app.util4.getAppContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.BookshelfSortOrder
import tw.zallevia.voler.enums.BookshelfUnit
import tw.zallevia.voler.security.APIKeyManager

public class BookshelfViewModel(application: Application) : AndroidViewModel(application) {

    public val app: TaiwanCloudLibraryApplication

    public val loadingLive: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    public val unitLive: MutableLiveData<BookshelfUnit> by lazy { MutableLiveData<BookshelfUnit>() }

    public val booksLive: MutableLiveData<List<Bookshelf>> by lazy { MutableLiveData<List<Bookshelf>>() }

    public val messageLive: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    public val returnAllowedLive: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    public val statusLive: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    /**
     * loadBookshelf uses this to choose between a launched refresh and reading the stored rows
     * directly.
     */
    internal var firstLoad: Boolean = true

    internal var syncJob: Job? = null

    /**
     * Held so reloadBookshelf can cancel a previous status update before starting a new one.
     */
    private var reloadJob: Job? = null

    internal var networkAvailable: Boolean = false

    private val connectivityManager: ConnectivityManager

    private val networkCallback: NetworkChangeCallback

    init {
        app = application as TaiwanCloudLibraryApplication
        val systemService = application.getSystemService("connectivity")
        connectivityManager = systemService as ConnectivityManager
        networkCallback = NetworkChangeCallback(this, 1)
        viewModelScope.launch {
            collectFlow(this@BookshelfViewModel)
        }

        // Registration failures are swallowed, which leaves the view model without network
        // callbacks; onCleared likewise ignores failures when unregistering.
        try {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } catch (_: Exception) {
        }
    }

    /**
     * Always sets the unit to Rental. On the first load it raises the loading flag and refreshes
     * in a coroutine; otherwise it sorts the rows already stored, with no network fetch.
     */
    public fun loadBookshelf() {
        val dao = app.mainDatabase.bookshelfDao()
        unitLive.value = BookshelfUnit.Rental
        if (firstLoad) {
            loadingLive.value = true
            viewModelScope.launch {
                refreshBookshelf(this@BookshelfViewModel, dao)
            }
        } else {
            booksLive.value = sortBooks(dao.getAll())
        }
    }

    public fun returnBook(onUpdated: () -> Unit) {
        val dao = app.mainDatabase.bookshelfDao()
        unitLive.value = BookshelfUnit.Rental
        viewModelScope.launch {
            refreshBookshelfThen(this@BookshelfViewModel, dao, onUpdated)
        }
    }

    override fun onCleared() {
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (_: Exception) {
        }
    }

    public companion object {
        internal fun reloadBookshelf(viewModel: BookshelfViewModel) {
            viewModel.reloadJob?.cancel()
            viewModel.reloadJob = viewModel.viewModelScope.launch {
                scheduleStatusUpdate(viewModel)
            }
        }

        internal fun updateState(
            viewModel: BookshelfViewModel,
            result: RentingListFetchResult
        ) {
            // statusLive mirrors the offline flag. An error message is shown only for failures
            // that are neither offline nor already handled by the global dialog, and only when a
            // customer error is present.
            viewModel.statusLive.value = result.isOffline
            if (!result.success && !result.handledByGlobalDialog && !result.isOffline) {
                val customerError = result.customerError
                if (customerError != null) {
                    viewModel.messageLive.value = customerError.toDisplayString
                }
            }
            // Return stays disallowed unless every nested check passes: the failure was handled by
            // the global dialog, the network is available, and a user is signed in with a
            // non-empty id. In the expiry test, expiresAt 5000 against a synced time of 5000
            // counts as expired, so allowed becomes true.
            var allowed = false
            if (!result.success && result.handledByGlobalDialog) {
                val apiKeyManager = APIKeyManager.instance
                    ?: throw IllegalStateException("APIKeyManager not initialized. Call APIKeyManager.initialize(context) first.")
                if (apiKeyManager.isNetworkAvailable()) {
                    val accountState = TaiwanCloudLibraryApplication.instance?.accountState
                    if (accountState != null && accountState.signedIn.value == true) {
                        val userId = accountState.userIdLive.value
                        if (!userId.isNullOrEmpty()) {
                            val storedData = apiKeyManager.loadApiKeyData()
                            // Set when there is no stored API key or it has expired
                            if (storedData == null || storedData.expiresAt <= TimeSyncService.instance.getSyncedTimeMs()) {
                                allowed = true
                            }
                        }
                    }
                }
            }
            viewModel.returnAllowedLive.value = allowed
        }

        internal fun sortBooks(list: List<Bookshelf>): List<Bookshelf> {
            val application = TaiwanCloudLibraryApplication.instance
            // The order comes from the "bookshelfSortOrder" string preference as parsed by
            // BookshelfSortOrder.fromRawValue. The when below must cover every enum value because
            // it is used as the return expression.
            val prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext())
            val raw = prefs.getString("bookshelfSortOrder", null)
            val sortOrder = BookshelfSortOrder.fromRawValue(raw)
            return when (sortOrder) {
                // Default sorting uses a comparator built from the FootprintUtil instance, while
                // the two rental-date orders pass fixed numbers to RentalComparator.
                BookshelfSortOrder.Default -> list.sortedWith(
                    RentalComparator(
                        FootprintUtil.getInstance()
                    )
                )

                BookshelfSortOrder.RentalDateAsc -> list.sortedWith(RentalComparator(7))
                BookshelfSortOrder.RentalDateDesc -> list.sortedWith(RentalComparator(9))
            }
        }
    }
}
