/*
 * Keeps a stored queue of open-book requests that failed and sends them again when conditions
 * allow. enqueue stores or refreshes one row per account, site and book, trims the queue and asks
 * for a retry pass. triggerRetry runs processDueEvents, which takes the signed-in account's due
 * rows and hands each to processEvent. processEvent removes a row on success or on a non-retryable
 * status, and otherwise recordFailure schedules the next attempt. An AtomicBoolean keeps passes
 * from overlapping, start registers a network callback that begins a new pass when connectivity
 * returns, and all work runs on an IO scope whose SupervisorJob keeps one failed launch from
 * cancelling the others.
 */
package tw.zallevia.voler.cores

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.openbook.OpenBookPendingEvent
import tw.zallevia.voler.database.openbook.OpenBookPendingEventDao
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.security.APIKeyManager

/**
 * Manages asynchronous open-book synchronization for active bookshelf items.
 */
class OpenBookSyncManager {

    /**
     * Every database and network call in this class is launched here, so callers never block on
     * Room or Retrofit.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Set while a retry pass runs; triggers that arrive during a pass are dropped rather than
     * queued.
     */
    private val isProcessing = AtomicBoolean(false)
    /**
     * Keeps the default-network callback from being registered more than once; it is cleared again
     * if registration fails, so a later start can try again.
     */
    private val isNetworkCallbackRegistered = AtomicBoolean(false)

    /**
     * Registers the callback before the first pass, so connectivity that returns after a launch
     * with no network still drains the queue.
     */
    fun start() {
        registerNetworkRestoreCallback()
        triggerRetry("app_launch")
    }

    /**
     * Returns at once and does the work on the scope; nothing happens if the database cannot be
     * reached.
     */
    fun enqueue(
        accountId: String,
        siteId: String,
        siteAccountId: String,
        bookId: String,
        failureMessage: String? = null,
        status: Int? = null
    ) {
        scope.launch {
            val dao = getDao() ?: return@launch
            val now = nowTimestamp()
            val existing = dao.getByEventKey(accountId, siteId, bookId)
            // A row that already exists keeps its attemptCount, createdAt and nextAttemptAt, so
            // enqueuing the same book again never resets its backoff or its age limit.
            if (existing != null) {
                dao.update(
                    existing.copy(
                        siteAccountId = siteAccountId,
                        updatedAt = now,
                        lastStatusCode = status,
                        lastError = failureMessage
                    )
                )
            } else {
                dao.insert(
                    OpenBookPendingEvent(
                        accountId = accountId,
                        siteId = siteId,
                        siteAccountId = siteAccountId,
                        bookId = bookId,
                        createdAt = now,
                        updatedAt = now,
                        attemptCount = 0,
                        nextAttemptAt = now,
                        lastStatusCode = status,
                        lastError = failureMessage
                    )
                )
            }
            // Trims before the retry is triggered, so the pass never works on rows already past
            // the limits.
            cleanupQueue(dao, now)
            triggerRetry("enqueue")
        }
    }

    fun markSuccess(accountId: String, siteId: String, bookId: String) {
        scope.launch {
            getDao()?.deleteByEventKey(accountId, siteId, bookId)
        }
    }

    /**
     * Decides both whether callers queue a failed open and whether processEvent keeps a row after
     * a server error.
     */
    fun shouldEnqueueForRetry(status: Int): Boolean = OpenBookRetryPolicy.shouldRetryStatus(status)

    fun triggerRetry(reason: String) {
        scope.launch {
            // Only the caller that flips the flag from false to true runs a pass; the finally
            // block below clears it even when the pass throws.
            if (!isProcessing.compareAndSet(false, true)) {
                return@launch
            }
            try {
                processDueEvents(reason)
            } finally {
                isProcessing.set(false)
            }
        }
    }

    private suspend fun processDueEvents(reason: String) {
        val application = TaiwanCloudLibraryApplication.getInstance() ?: return
        // A null signed value counts as signed out, so nothing is sent until the account state is
        // known.
        val isSigned = application.accountState.signedIn.value ?: false
        val accountId = application.accountState.userIdLive.value ?: return
        if (!isSigned || accountId.isBlank() || !Utility.isNetworkAvailable()) {
            return
        }

        val dao = application.mainDatabase.openBookPendingEventDao()
        val bookshelfDao = application.mainDatabase.bookshelfDao()
        val now = nowTimestamp()
        cleanupQueue(dao, now)
        // Only rows of the current account are read; rows of other accounts stay queued until that
        // account signs in.
        val dueEvents = dao.getDueEvents(accountId, now)
        if (dueEvents.isEmpty()) {
            return
        }

        // return@forEach only skips the current event, so when the network drops partway the
        // remaining events are each checked and skipped without any request.
        dueEvents.forEach { event ->
            if (!Utility.isNetworkAvailable()) {
                return@forEach
            }
            val bookshelfItem = bookshelfDao.getBySiteAndBookId(event.siteId, event.bookId)
            // A book that has left the shelf or expired (expiryTimestamp in seconds, compared with
            // now) no longer needs the open reported, so its row is deleted without sending.
            if (bookshelfItem == null || bookshelfItem.expiryTimestamp <= now) {
                dao.deleteByEventKey(event.accountId, event.siteId, event.bookId)
                return@forEach
            }
            processEvent(event, reason, dao)
        }
    }

    private suspend fun processEvent(
        event: OpenBookPendingEvent,
        reason: String,
        dao: OpenBookPendingEventDao
    ) {
        val application = TaiwanCloudLibraryApplication.getInstance() ?: return
        val binding = application.chateauxDatabase.bindingDao()
            .getBySite(event.accountId, event.siteId)
        // The site account from the current binding wins over the one stored at enqueue time, in
        // case the binding changed since.
        val siteAccountId = binding?.siteAccountId ?: event.siteAccountId
        val apiKeyManager = APIKeyManager.getInstance()
        val medium = apiKeyManager.tryGetValidAPIKey(false)

        // A missing API key counts as a failed attempt, so it uses up retries and backoff like a
        // server error.
        if (medium == null) {
            recordFailure(
                dao = dao,
                event = event,
                statusCode = TclStatusCode.ApiKeyUnavailable.code,
                message = "open-book retry API key unavailable [$reason]"
            )
            return
        }

        // Signature payload for the open-book request
        val (timestamp, salt, model, accountId, deviceId) = Security.secret(
            "/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/$siteAccountId${event.siteId}${event.bookId}"
        )

        try {
            val response = TclProtocolApi.retrofitService.openBook(
                salt,
                event.siteId,
                siteAccountId,
                event.bookId,
                model,
                accountId,
                timestamp,
                deviceId
            )

            if (response.success) {
                dao.deleteByEventKey(event.accountId, event.siteId, event.bookId)
                return
            }

            // A failure without an error body is mapped to the Unknown code, and the retry policy
            // then decides whether it is kept.
            val statusCode = response.error?.status ?: TclStatusCode.Unknown.code
            if (!shouldEnqueueForRetry(statusCode)) {
                dao.deleteByEventKey(event.accountId, event.siteId, event.bookId)
                logDrop(
                    "Open-book queue drop non-retryable status: $statusCode, bookId: ${event.bookId}"
                )
                return
            }

            recordFailure(
                dao = dao,
                event = event,
                statusCode = statusCode,
                message = "open-book retry failure [$reason]: $statusCode"
            )
        } catch (exception: Exception) {
            // Exceptions such as network failures are stored with a null status and counted as an
            // attempt.
            recordFailure(
                dao = dao,
                event = event,
                statusCode = null,
                message = exception.message ?: "open-book retry exception [$reason]"
            )
        }
    }

    /**
     * Increments the attempt count and either deletes the row, once the policy limit on attempts
     * or age is reached, or sets nextAttemptAt from the policy delay; with attemptCount 2 the next
     * count is 3 and nextAttemptAt becomes now plus retryDelaySeconds(3).
     */
    private fun recordFailure(
        dao: OpenBookPendingEventDao,
        event: OpenBookPendingEvent,
        statusCode: Int?,
        message: String
    ) {
        // Re-reads the stored row so the count builds on the saved value rather than the passed-in
        // copy, and stops if the row has been deleted meanwhile.
        val latestEvent = dao.getByEventKey(event.accountId, event.siteId, event.bookId) ?: return
        val now = nowTimestamp()
        val nextAttemptCount = latestEvent.attemptCount + 1

        if (OpenBookRetryPolicy.shouldDropEvent(
                nextAttemptCount,
                latestEvent.createdAt,
                now
            )
        ) {
            dao.deleteByEventKey(latestEvent.accountId, latestEvent.siteId, latestEvent.bookId)
            logDrop(
                "Open-book queue drop max retry reached, bookId: ${latestEvent.bookId}, attempts: $nextAttemptCount"
            )
            return
        }

        dao.update(
            latestEvent.copy(
                updatedAt = now,
                attemptCount = nextAttemptCount,
                nextAttemptAt = now + OpenBookRetryPolicy.retryDelaySeconds(nextAttemptCount),
                lastStatusCode = statusCode,
                lastError = message
            )
        )
    }

    private fun cleanupQueue(dao: OpenBookPendingEventDao, now: Long) {
        // Drop events past 10 retries or older than 14 days
        dao.deleteExpiredOrMaxRetried(
            10,
            now - 1209600L
        )
        // The queue is capped at 200 rows; with 230 rows overflowCount is 30 and the 30 ids from
        // getOldestIds are deleted.
        val totalCount = dao.countAll()
        val overflowCount = totalCount - 200
        if (overflowCount > 0) {
            val oldestIds = dao.getOldestIds(overflowCount)
            if (oldestIds.isNotEmpty()) {
                dao.deleteByIds(oldestIds)
            }
        }
    }

    private fun registerNetworkRestoreCallback() {
        if (!isNetworkCallbackRegistered.compareAndSet(false, true)) {
            return
        }

        val context = TaiwanCloudLibraryApplication.getInstance()
        val connectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // The flag is cleared so a later start can register once the application and its service
        // are available.
        if (connectivityManager == null) {
            isNetworkCallbackRegistered.set(false)
            return
        }

        val callback = object : ConnectivityManager.NetworkCallback() {
            // Both callbacks only request a pass; a pass already running absorbs them through
            // isProcessing.
            override fun onAvailable(network: Network) {
                triggerRetry("network_available")
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    triggerRetry("network_capability_changed")
                }
            }
        }

        try {
            connectivityManager.registerDefaultNetworkCallback(callback)
        } catch (exception: Exception) {
            isNetworkCallbackRegistered.set(false)
            Log.e(TAG, "Failed to register network callback", exception)
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }

    private fun getDao(): OpenBookPendingEventDao? {
        val application = TaiwanCloudLibraryApplication.getInstance() ?: return null
        return application.mainDatabase?.openBookPendingEventDao()
    }

    /**
     * All queue timestamps, retry delays and age limits are in whole seconds.
     */
    private fun nowTimestamp(): Long = System.currentTimeMillis() / 1000

    private fun logDrop(message: String) {
        Log.w(TAG, message)
        FirebaseCrashlytics.getInstance().log(message)
    }

    companion object {
        private const val TAG = "OpenBookSyncManager"

        @Volatile
        private var instance: OpenBookSyncManager? = null

        fun getInstance(): OpenBookSyncManager {
            return instance ?: synchronized(this) {
                instance ?: OpenBookSyncManager().also { instance = it }
            }
        }
    }
}
