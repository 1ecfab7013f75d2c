/*
 * Keeps a per-account queue of open-book events in the database and replays them to the server.
 * enqueue saves a row on a single-thread dispatcher and calls requestSync, which runs at most one
 * drain coroutine at a time. Each drain pass checks sign-in and network, prunes expired,
 * over-retried and overflow rows, then sends every due row through tryOpenBook. Based on the
 * server status, tryOpenBook deletes the row, drops it with a journal entry, or reschedules it
 * with backoff through scheduleRetry. openBook replays rows once as final and counts the outcomes,
 * sharing replayMutex with drain passes so the two never send at the same time.
 */
package app.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import app.apikey.BindingCredentialCipher
import app.apikey.CurrentState
import app.apikey.LegacyState
import app.apikey.KeyUnavailableRead
import app.apikey.UnreadableRead
import app.siteaccount.SiteAccountIdMissing
import app.siteaccount.SiteAccountIdResolved
import app.siteaccount.SiteAccountIdUnreadable
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.openbook.OpenBookPendingEvent
import tw.zallevia.voler.database.openbook.OpenBookPendingEventDao
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.security.APIKeyManager
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class OpenBookSyncManager {

    companion object {
        private const val TAG = "OpenBookSyncManager"
        /**
         * A row is dropped once its attempt count reaches 10, both by pruneQueue and when
         * scheduleRetry would raise it to 10.
         */
        private const val AUTO_REPLAY_MAX_ATTEMPTS = 10
        /**
         * Fourteen days in seconds (1,209,600); rows at least this old are dropped.
         */
        private const val AUTO_REPLAY_MAX_AGE_SECONDS = 14L * 24L * 60L * 60L
        /**
         * Rows beyond 200 are dropped oldest first by pruneQueue.
         */
        private const val AUTO_REPLAY_QUEUE_CAPACITY = 200
        /**
         * Written into the journal details when a drop has no server status.
         */
        private const val NO_STATUS = "none"

        @Volatile
        @JvmField
        var instance: OpenBookSyncManager? = null

        /**
         * Returns the shared manager from ManagerProvider.prefsStore.
         */
        @JvmStatic
        fun getInstance(): OpenBookSyncManager = ManagerProvider.prefsStore

        // Backoff grows with the attempt count, capped at eight hours
        private fun computeNextAttemptAt(attemptCount: Int, now: Long): Long {
            // Any count outside 1 to 7, including 0 or a negative value, takes the 28800-second
            // interval. Example: attemptCount 3 at now 1,000 returns 1,600.
            val intervalSeconds = when (attemptCount) {
                1 -> 60L
                2 -> 180L
                3 -> 600L
                4 -> 1800L
                5 -> 3600L
                6 -> 7200L
                7 -> 14400L
                else -> 28800L
            }
            return now + intervalSeconds
        }

        /**
         * Writes an OPEN_BOOK_DROPPED entry to AnomalyJournal for a row being removed, with the
         * cause, the server status or "none", the row's attempt count and its age in seconds.
         */
        private fun logDropBookId(
            cause: String,
            event: OpenBookPendingEvent,
            status: Int?
        ) {
            val statusText = status?.toString() ?: NO_STATUS
            val nowSeconds = TimeSyncService.getInstance().currentUnixTime().toInt()
            // Clamped at zero so a createdAt later than the clock gives age 0. Example: now 5,000
            // and createdAt 4,200 give ageSeconds=800.
            val age = (nowSeconds - event.createdAt).coerceAtLeast(0L)
            AnomalyJournal.getInstance().recordEntry(
                EventType.OPEN_BOOK_DROPPED,
                event.accountId,
                event.bookId,
                event.siteId,
                "cause=$cause,status=$statusText,attempts=${event.attemptCount},ageSeconds=$age"
            )
        }

        /**
         * Returns the queue DAO from the application's main database.
         */
        @JvmStatic
        fun getOpenBookPendingEventDao(): OpenBookPendingEventDao? {
            return TaiwanCloudLibraryApplication.instance.mainDatabase.openBookPendingEventDao()
        }

        /**
         * One drain pass. It returns without work unless a non-blank account is signed in and the
         * active network has a cellular, Wi-Fi or Ethernet transport. Results from tryOpenBook are
         * not collected here.
         */
        internal suspend fun processDueEvents(manager: OpenBookSyncManager, reason: String) {
            val app = TaiwanCloudLibraryApplication.instance
            val isLoggedIn = app.accountState.signedIn.value == true
            val accountId = app.accountState.userIdLive.value
            if (accountId == null || !isLoggedIn || accountId.isBlank()) {
                return
            }
            val context: Context = TaiwanCloudLibraryApplication.instance
            val connectivityManager =
                context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)
                    as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            val networkReady = capabilities != null && (
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                )
            if (!networkReady) {
                return
            }
            val dao = app.mainDatabase.openBookPendingEventDao()
            // The synced Unix time is truncated to Int and widened back, so this pass compares
            // whole seconds within Int range.
            val now = TimeSyncService.getInstance().currentUnixTime().toInt().toLong()
            // Pruning runs before due rows are fetched, so expired, over-retried and overflow rows
            // are removed instead of being sent.
            pruneQueue(dao, now)
            val dueEvents = dao.getDueEvents(accountId, now)
            if (dueEvents.isEmpty()) {
                return
            }
            for (event in dueEvents) {
                // The network is checked again before each row because a long pass can lose
                // connectivity. A row skipped here keeps its count and schedule and is picked up
                // by a later pass.
                val contextForEvent: Context = TaiwanCloudLibraryApplication.instance
                val connectivityManagerForEvent = contextForEvent.applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetworkForEvent = connectivityManagerForEvent.activeNetwork
                val capabilitiesForEvent =
                    connectivityManagerForEvent.getNetworkCapabilities(activeNetworkForEvent)
                val networkAvailableForEvent =
                    capabilitiesForEvent != null && (
                        capabilitiesForEvent.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilitiesForEvent.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilitiesForEvent.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        )
                if (!networkAvailableForEvent) {
                    continue
                }
                // isFinal is false, so retryable failures advance the row's backoff through
                // scheduleRetry.
                manager.tryOpenBook(event, reason, dao, isFinal = false)
            }
        }

        /**
         * The DAO queries here take no account id, only the attempt limit, the age cutoff and the
         * capacity.
         */
        internal fun pruneQueue(
            dao: OpenBookPendingEventDao,
            nowUnixSeconds: Long
        ) {
            // Example: now 2,000,000 gives cutoff 790,400.
            val maxAgeCutoff = nowUnixSeconds - AUTO_REPLAY_MAX_AGE_SECONDS
            val expiredEntries = dao.getExpiredOrMaxRetried(
                AUTO_REPLAY_MAX_ATTEMPTS,
                maxAgeCutoff
            )
            for (entry in expiredEntries) {
                // A row that is both too old and over-retried is logged as max_retry.
                val cause = if (entry.attemptCount >= AUTO_REPLAY_MAX_ATTEMPTS) {
                    "max_retry"
                } else {
                    "expired"
                }
                logDropBookId(cause, entry, entry.lastStatus)
            }
            // Deleted in one call with the same limit and cutoff used for logging, after every
            // matching row has been journaled.
            dao.deleteExpiredOrMaxRetried(
                AUTO_REPLAY_MAX_ATTEMPTS,
                maxAgeCutoff
            )
            // Example: 205 rows left after the deletion above give overflow 5, so the 5 oldest
            // rows are journaled and then deleted by id. At 200 or fewer rows, nothing happens.
            val overflow = dao.countAll() - AUTO_REPLAY_QUEUE_CAPACITY
            if (overflow > 0) {
                val overflowEntries = dao.getOldest(overflow)
                for (entry in overflowEntries) {
                    logDropBookId("queue_overflow", entry, entry.lastStatus)
                }
                val overflowIds = dao.getOldestIds(overflow)
                if (overflowIds.isNotEmpty()) {
                    dao.deleteByIds(overflowIds)
                }
            }
        }

        /**
         * Re-reads the row so the attempt count comes from the stored copy, and returns silently
         * if the row has already been deleted.
         */
        private fun scheduleRetry(
            dao: OpenBookPendingEventDao,
            event: OpenBookPendingEvent,
            status: Int?,
            errorMessage: String
        ) {
            val latest = dao.get(event.id) ?: return
            val now = TimeSyncService.getInstance().currentUnixTime().toInt().toLong()
            val nextAttemptCount = latest.attemptCount + 1
            // Age is measured from createdAt, so a row exactly 14 days old counts as expired even
            // when retries remain.
            val isExpired = now - latest.createdAt >= AUTO_REPLAY_MAX_AGE_SECONDS
            // Example: a stored count of 9 becomes 10, so the row is dropped instead of
            // rescheduled.
            val isMaxRetry = nextAttemptCount >= AUTO_REPLAY_MAX_ATTEMPTS
            if (isExpired || isMaxRetry) {
                // The journal entry carries the incremented count so it records the attempt that
                // caused the drop; the row itself is deleted, not updated.
                val attemptSnapshot = latest.copy(attemptCount = nextAttemptCount)
                logDropBookId(
                    if (isMaxRetry) "max_retry" else "expired",
                    attemptSnapshot,
                    status
                )
                dao.deleteById(latest.id)
                val dropMessage =
                    "Open-book queue drop max retry reached, bookId: ${latest.bookId}, attempts: $nextAttemptCount"
                Log.w(TAG, dropMessage)
                FirebaseCrashlytics.getInstance().log(dropMessage)
                return
            }
            // Example: a stored count of 2 becomes 3 and nextRetryAt becomes now plus 600.
            // lastStatus is kept for any later pruneQueue journal entry.
            val updated = latest.copy(
                attemptCount = nextAttemptCount,
                updatedAt = now,
                nextRetryAt = computeNextAttemptAt(nextAttemptCount, now),
                lastStatus = status,
                lastError = errorMessage
            )
            dao.update(updated)
        }
    }

    /**
     * One named thread runs both enqueue saves and every drain coroutine, so these never run in
     * parallel with each other.
     */
    internal val dispatcher = Executors.newSingleThreadExecutor { Thread(it, TAG) }.asCoroutineDispatcher()
    /**
     * SupervisorJob keeps the scope usable after a drain coroutine fails.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    /**
     * True while a drain coroutine is running; requestSync uses it so that at most one is launched
     * at a time.
     */
    internal val enqueueing = AtomicBoolean(false)
    /**
     * Set by every sync request and cleared by the drain loop when it starts a pass.
     */
    internal val drainRequested = AtomicBoolean(false)
    /** Held while a drain pass or the repair replay sends queued events. */
    private val replayMutex = Mutex()
    /** Set once the network callback is registered, so it is registered only once. */
    val paused = AtomicBoolean(false)

    suspend fun enqueue(
        accountId: String,
        rentalSeqNo: Long,
        siteId: String,
        bookId: String,
        siteAccountId: String,
        rentalTime: String,
        rentalType: Int?
    ) {
        withContext(dispatcher) {
            // The queue row keeps the account, site, book, rental and encrypted site account id; the
            // rental time and type are not stored.
            OpenBookEventSaver(
                this@OpenBookSyncManager, siteAccountId, accountId, siteId, bookId, rentalSeqNo, null, null
            ).save()
        }
        // Called after withContext returns, so the drain it starts runs after the save block has
        // finished.
        requestSync("enqueue")
    }

    // Coalesces repeated sync requests into a single running drain
    fun requestSync(reason: String) {
        // The flag is set before the launch check, so a request arriving while a drain is running
        // makes that drain loop once more instead of being lost.
        drainRequested.set(true)
        // Only the caller that flips enqueueing from false to true launches the coroutine; all
        // others return at once.
        if (!enqueueing.compareAndSet(false, true)) return
        scope.launch {
            try {
                // Each iteration clears the flag and runs one pass, and requests made during a
                // pass set it again. The reason used is always the one from the launching call,
                // not from later coalesced calls.
                while (drainRequested.getAndSet(false)) {
                    replayMutex.withLock { processDueEvents(this@OpenBookSyncManager, reason) }
                }
            } finally {
                // A request can set drainRequested after the loop's last check but before this
                // reset, with its own launch refused; re-checking here starts a new drain for it.
                enqueueing.set(false)
                if (drainRequested.get()) requestSync(reason)
            }
        }
    }

    /**
     * The repair's replay of the signed-in account's queue (of one book when bookId is given):
     * each row is tried once as final and the outcomes are counted.
     */
    suspend fun openBook(bookId: String?): OpenBook {
        val app = TaiwanCloudLibraryApplication.instance
        val accountId = app.accountState.userIdLive.value
        // With no signed-in account id, all four counts are zero.
        if (accountId.isNullOrBlank()) return OpenBook(0, 0, 0, 0)
        val dao = app.mainDatabase.openBookPendingEventDao()
        // Runs on the caller's context rather than the manager's thread, with no network check or
        // pruning. Final tries never call scheduleRetry, so a failed row keeps its count and
        // schedule.
        val results = replayMutex.withLock {
            dao.getAllByAccount(accountId).filter { bookId == null || it.bookId == bookId }
                .map { tryOpenBook(it, "repair", dao, isFinal = true) }
        }
        // Counts in order: acknowledged, rental ended, dropped, failed.
        return OpenBook(
            results.count { it == OpenBookResult.ACKNOWLEDGED },
            results.count { it == OpenBookResult.RENTAL_ENDED },
            results.count { it == OpenBookResult.DROPPED },
            results.count { it == OpenBookResult.FAILED },
        )
    }

    /**
     * Sends one queued row and returns its outcome. The row is deleted on success, on an ended
     * rental and on any drop; otherwise it stays. With isFinal false, a retryable failure also
     * advances the row through scheduleRetry.
     */
    suspend fun tryOpenBook(
        event: OpenBookPendingEvent,
        reason: String,
        dao: OpenBookPendingEventDao,
        isFinal: Boolean
    ): OpenBookResult {
        val app = TaiwanCloudLibraryApplication.instance
        val binding = app.bindingRepository.getBySite(event.accountId, event.siteId)
        val bindingSiteAccountId = binding?.siteAccountId
        // Decryption runs even when the binding supplies an id, and a non-empty binding id takes
        // precedence over the stored one.
        val read = BindingCredentialCipher.instance.decrypt(event.siteAccountId)
        val resolution = if (!bindingSiteAccountId.isNullOrEmpty()) {
            SiteAccountIdResolved(bindingSiteAccountId)
        } else when (read) {
            is CurrentState -> SiteAccountIdResolved(read.value)
            is LegacyState -> SiteAccountIdResolved(read.value)
            UnreadableRead -> SiteAccountIdUnreadable
            KeyUnavailableRead -> SiteAccountIdMissing
        }
        // A missing key returns FAILED without touching the row, even on non-final tries, so the
        // row stays due with its count unchanged. An unreadable id can never succeed, so that row
        // is dropped.
        if (resolution !is SiteAccountIdResolved) {
            if (resolution == SiteAccountIdUnreadable) {
                logDropBookId("unreadable_site_account_id", event, null)
                dao.deleteById(event.id)
                val unreadableMessage =
                    "Open-book queue drop unreadable siteAccountId, bookId: ${event.bookId}"
                Log.w(TAG, unreadableMessage)
                FirebaseCrashlytics.getInstance().log(unreadableMessage)
                return OpenBookResult.DROPPED
            }
            return OpenBookResult.FAILED
        }
        val siteAccountId = resolution.value
        // Thrown before the try below, so a missing manager is not turned into a retry and reaches
        // the caller.
        val apiKeyManager = APIKeyManager.instance
            ?: throw IllegalStateException("APIKeyManager not initialized. Call APIKeyManager.initialize(context) first.")
        val apiKey = apiKeyManager.requestApiKey(false)
        // Without a key nothing is sent; non-final tries reschedule with the ApiKeyUnavailable
        // code.
        if (apiKey == null) {
            if (!isFinal) {
                val rawStatus = TclStatusCode.ApiKeyUnavailable.code
                val errorMessage = "open-book retry API key unavailable [$reason]"
                scheduleRetry(dao, event, rawStatus, errorMessage)
            }
            return OpenBookResult.FAILED
        }
        // Signs the fixed prefix followed by the site account id, site id and book id joined
        // without separators. The result supplies the account id, model, device id, timestamp and
        // proof sent with the request.
        val requestParams = RequestSigner.sign(
            "/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/" + siteAccountId + event.siteId + event.bookId
        )
        try {
            val response = TclProtocolApi.retrofitService.openBook(
                requestParams.accountId,
                event.siteId,
                siteAccountId,
                event.bookId,
                requestParams.model,
                requestParams.deviceId,
                requestParams.timestamp,
                requestParams.proof
            )
            // A null success counts as failure. The bookshelf entry is opened before the row is
            // deleted, so if that call throws, the catch keeps the row for a retry.
            if (response.success == true) {
                RentalSyncRepository.getInstance()
                    .openBookshelfEntry(
                        event.accountId,
                        event.rentalSeqNo,
                        event.siteId,
                        event.bookId
                    )
                dao.deleteById(event.id)
                return OpenBookResult.ACKNOWLEDGED
            }
            // A response without an error status is treated as Unknown, which is retryable.
            val status = response.error?.status ?: TclStatusCode.Unknown.code
            val statusCode = TclStatusCode.values().firstOrNull { it.code == status }
            // Codes that match no TclStatusCode are retried, DataNotFound ends the rental, the
            // listed codes are retried, and every other known code is dropped.
            val decision = when (statusCode) {
                null -> RetryDecision.RETRY
                TclStatusCode.DataNotFound -> RetryDecision.RENTAL_ENDED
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
                TclStatusCode.ServiceUnavailable -> RetryDecision.RETRY
                else -> RetryDecision.DROP
            }
            when (decision) {
                RetryDecision.RETRY -> {
                    if (!isFinal) {
                        val errorMessage = "open-book retry failure [$reason]: $status"
                        scheduleRetry(dao, event, status, errorMessage)
                    }
                    return OpenBookResult.FAILED
                }
                RetryDecision.RENTAL_ENDED -> {
                    // Removed without a journal entry, unlike drops.
                    dao.deleteById(event.id)
                    return OpenBookResult.RENTAL_ENDED
                }
                RetryDecision.DROP -> {
                    // Journaled with the server status before deletion.
                    logDropBookId("non_retryable", event, status)
                    dao.deleteById(event.id)
                    val dropMessage =
                        "Open-book queue drop non-retryable status: $status, bookId: ${event.bookId}"
                    Log.w(TAG, dropMessage)
                    FirebaseCrashlytics.getInstance().log(dropMessage)
                    return OpenBookResult.DROPPED
                }
            }
        } catch (error: Exception) {
            // Any exception from the call, the response handling or the bookshelf update ends up
            // here with no status. Non-final tries reschedule, using the exception message or a
            // fallback naming the reason.
            if (!isFinal) {
                val errorMessage = error.message ?: "open-book retry exception [$reason]"
                scheduleRetry(dao, event, null, errorMessage)
            }
            return OpenBookResult.FAILED
        }
    }
}
