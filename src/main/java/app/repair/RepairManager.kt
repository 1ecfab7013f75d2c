/*
 * Runs a repair for the signed-in account: startDiagnosis checks preconditions, persists a
 * RepairSession, takes a lock from the TaskGate, checks the API key and uploads pending data. It
 * then clears local data step by step and refetches from the server. Progress is saved to
 * RepairSessionStore at each stage so that confirmPendingRepair can resume an interrupted clear. A
 * shared monitor guards the running flag and pendingDecision. When uploads leave items pending,
 * the run stops with DecisionRequired and executePendingDecision continues it. Each RepairFinished
 * result comes from evaluateRepair or buildResult, and both save a RepairLastResult and remove the
 * persisted session.
 */
package app.repair

import android.util.Log
import app.sync.AnomalyJournal
import app.sync.TimeSyncService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.security.APIKeyManager

class RepairManager(
    private val api: RepairLiveOperations,
    internal val store: RepairSessionStore,
    val config: TaskGate,
) {
    /**
     * Guards running and pendingDecision; in this class every read or write of either goes through
     * synchronized(monitor).
     */
    internal val monitor = Any()
    private var running: Boolean = false
    /**
     * Non-null while uploads left items pending. While it is set, tryBeginRepair refuses, so no
     * run starts until executePendingDecision takes it.
     */
    internal var pendingDecision: PendingDecision? = null

    /**
     * Atomic check-and-set that returns false if a run is active or a decision is waiting.
     * Otherwise it marks the manager running, and each caller pairs it with endRepair in a finally
     * block.
     */
    private fun tryBeginRepair(): Boolean = synchronized(monitor) {
        if (running || pendingDecision != null) return@synchronized false
        running = true
        return@synchronized true
    }

    private fun endRepair(): Unit = synchronized(monitor) {
        running = false
    }

    /**
     * Calls tryAcquire on the IO dispatcher. Null means the lock was not obtained, which callers
     * turn into LOCK_TIMEOUT or a null return.
     */
    private suspend fun acquireLock(): OnceAction? = withContext(Dispatchers.IO) { config.tryAcquire(AcquireRequest.REPAIR) }

    /**
     * Clears the remaining local data, then refetches; the summary is passed unchanged into the
     * completion.
     */
    suspend fun runRepair(session: RepairSession, once: OnceAction, summary: RepairUploadSummary): RepairCompletion {
        val cleared = clearSessionData(session)
        return cleared.let { evaluateRepair(it, once, summary) }
    }

    /**
     * Refetches the four data sets, records COMPLETED or PARTIAL as the last result, removes the
     * persisted session and releases once. For example, if refetchBookshelf returns null,
     * bookshelfFetched is false and the result is PARTIAL.
     */
    suspend fun evaluateRepair(session: RepairSession, once: OnceAction, summary: RepairUploadSummary?): RepairCompletion {
        var refetch: RefetchResult? = null
        // The account is compared again at each step because network calls suspend and the
        // signed-in user may change meanwhile. When it differs, nothing is fetched again.
        if (isSessionAccount(session.accountId)) {
            // The four refetches run in sequence, and each runs even if an earlier one returned
            // false.
            val progressFetched = api.refetchSync(session.accountId)
            val bookshelfFetched = api.refetchBookshelf() != null
            val libraryListFetched = api.revalidateBindings(session.accountId)
            val libraryDetailsFetched = api.revalidateLibraries(session.accountId)
            refetch = RefetchResult(progressFetched, bookshelfFetched, libraryListFetched, libraryDetailsFetched)
        }
        // COMPLETED needs every refetch and the same account still signed in. Any failure,
        // or a skipped refetch, gives PARTIAL.
        val result = if (refetch != null &&
            refetch.progressFetched &&
            refetch.bookshelfFetched &&
            refetch.libraryListFetched &&
            refetch.libraryDetailsFetched &&
            isSessionAccount(session.accountId)
        ) {
            RepairResult.COMPLETED
        } else {
            RepairResult.PARTIAL
        }
        val lastResult = RepairLastResult(
            session.accountId,
            TimeSyncService.getInstance().getSyncedTimeMs(),
            session.trigger,
            result,
            session.authRefreshSucceeded ?: true,
            session.abandonedUploadCount,
        )
        store.saveLastResult(lastResult)
        // The session key is removed under store.lock, so afterwards isRepairInProgress depends
        // only on running.
        synchronized(store.lock) {
            store.storage.putOrRemove("repair_session_v1", null)
        }
        val completion = RepairCompletion(lastResult, null, summary, session.clearedItems, refetch, null)
        once.release()
        return completion
    }

    /**
     * Checks auth, uploads, then clears and refetches, re-checking the account after each
     * suspending stage. The session is saved at AUTH_REFRESHED and, if nothing is left pending, at
     * UPLOADED.
     */
    private suspend fun refreshAuthAndRepair(
        session: RepairSession,
        accountId: String,
        once: OnceAction,
    ): RepairRunResult {
        if (!isSessionAccount(accountId)) {
            return RepairFinished(buildResult(session, AbortReason.ACCOUNT_CHANGED, null))
        }
        val authStatus = checkApiKeyConfirmation(accountId)
        if (authStatus == AuthStatus.AUTHENTICATION_REQUIRED) {
            // Saved first so the last result records authRefreshSucceeded as false.
            val failed = session.copy(authRefreshSucceeded = false)
            store.saveSession(failed)
            return RepairFinished(buildResult(failed, AbortReason.AUTHENTICATION_REQUIRED, null))
        }
        val refreshed = api.revalidateBindings(accountId)
        val authed = session.copy(
            stage = RepairStage.AUTH_REFRESHED,
            authRefreshSucceeded = authStatus == AuthStatus.CONFIRMED && refreshed,
        )
        store.saveSession(authed)
        if (!isSessionAccount(accountId)) {
            return RepairFinished(buildResult(authed, AbortReason.ACCOUNT_CHANGED, null))
        }
        // The three uploads run in order whatever each one returns.
        val syncResult = api.uploadSync(accountId)
        val readingLogsResult = api.uploadReadingLogs()
        val openBooksResult = api.retryOpenBook(null)
        val summary = RepairUploadSummary(sync = syncResult, openBook = openBooksResult, readingLogs = readingLogsResult)
        if (!isSessionAccount(accountId)) {
            return RepairFinished(buildResult(authed, AbortReason.ACCOUNT_CHANGED, summary))
        }
        val counts = summary.pendingCounts()
        // Example: 2 sync items, 0 logs and 1 open book sum to 3, so the run returns
        // DecisionRequired with those counts. The session stays stored for executePendingDecision
        // to load.
        if (counts.syncItems + counts.readingLogs + counts.openBooks != 0) {
            // Items are still pending; wait for the user's decision before finishing.
            val decision = PendingDecision(accountId, summary)
            synchronized(monitor) {
                pendingDecision = decision
            }
            once.release()
            return DecisionRequired(summary.pendingCounts())
        }
        val uploaded = authed.copy(stage = RepairStage.UPLOADED)
        store.saveSession(uploaded)
        if (!isSessionAccount(accountId)) {
            return RepairFinished(buildResult(uploaded, AbortReason.ACCOUNT_CHANGED, summary))
        }
        return RepairFinished(runRepair(uploaded, once, summary))
    }

    /**
     * A null current user never matches, so a signed-out state counts as an account change.
     */
    fun isSessionAccount(accountId: String): Boolean {
        val current = api.currentUserId()
        return current == accountId
    }

    /**
     * Picks the clear steps to run: before CLEARED, it resumes at the last action already in
     * clearedItems, and an index of -1 (none recorded) is coerced to 0 so that all actions run.
     * Example: with entries [A, B, C] and cleared {A, B}, indexOfLast gives 1 and the steps are
     * [B, C].
     */
    suspend fun clearSessionData(session: RepairSession): RepairSession {
        val steps = if (session.stage < RepairStage.CLEARED) {
            val entries = RepairAction.entries
            // Resume from the last recorded step (inclusive).
            entries.subList(entries.indexOfLast { it in session.clearedItems }.coerceAtLeast(0), entries.size).toList()
        } else {
            emptyList()
        }
        var current = session
        for (step in steps) {
            // Each step is recorded before its clear runs, so an interrupted step stays in
            // clearedItems and is repeated on resume.
            current = current.copy(clearedItems = current.clearedItems + step)
            store.saveSession(current)
            val accountId = current.accountId
            // If the application is missing, this throws after the step has already been saved.
            val app = TaiwanCloudLibraryApplication.instance
                ?: throw IllegalStateException("Application not ready")
            withContext(Dispatchers.IO) { AccountDataCleaner(app, accountId).clear(step) }
        }
        // Removes this account's entries from the anomaly journal under journalLock. If no entries
        // remain, the key is removed rather than stored as an empty list.
        if (current.stage < RepairStage.CLEARED) {
            val accountId = current.accountId
            val journal = AnomalyJournal.getInstance()
            synchronized(journal.journalLock) {
                val remaining = journal.readJournal().filter { it.accountId != accountId }
                val prefs = journal.prefsHolder.prefs
                if (remaining.isEmpty()) {
                    val editor = prefs.edit()
                    editor.remove("diagnosis_anomaly_journal_v1")
                    editor.apply()
                } else {
                    val json = journal.gson.toJson(remaining)
                    val editor = prefs.edit()
                    if (json == null) {
                        editor.remove("diagnosis_anomaly_journal_v1")
                    } else {
                        editor.putString("diagnosis_anomaly_journal_v1", json)
                    }
                    editor.apply()
                }
            }
            // Marking CLEARED makes later calls return the session without clearing again.
            val with = current.copy(stage = RepairStage.CLEARED)
            store.saveSession(with)
            return with
        }
        return current
    }

    /**
     * Always records NOT_CLEARED whatever the abort reason. The completion carries no cleared
     * items and no refetch result.
     */
    internal fun buildResult(
        session: RepairSession,
        abortReason: AbortReason?,
        summary: RepairUploadSummary?,
    ): RepairCompletion {
        val result = RepairResult.NOT_CLEARED
        val refetchResult = RepairLastResult(
            session.accountId,
            TimeSyncService.getInstance().getSyncedTimeMs(),
            session.trigger,
            result,
            session.authRefreshSucceeded ?: true,
            session.abandonedUploadCount,
        )
        store.saveLastResult(refetchResult)
        synchronized(store.lock) {
            store.storage.putOrRemove("repair_session_v1", null)
        }
        return RepairCompletion(refetchResult, abortReason, summary, emptySet(), null, null)
    }

    /**
     * tryBeginRepair comes first, and the outer finally runs endRepair on every return after it,
     * including the rejections below.
     */
    suspend fun startDiagnosis(trigger: RepairTrigger): RepairRunResult {
        if (!(this.tryBeginRepair())) {
            return RepairRejected(RepairRejectReason.ALREADY_RUNNING)
        }
        try {
            val accountId = api.currentUserId()
            if (accountId.isNullOrEmpty()) {
                return RepairRejected(RepairRejectReason.NOT_SIGNED_IN)
            }
            // A missing application is treated as zero open readers.
            if ((TaiwanCloudLibraryApplication.instance?.openReaderCount ?: 0) > 0) {
                return RepairRejected(RepairRejectReason.READER_OPEN)
            }
            // Any persisted session, whether interrupted or awaiting a decision, blocks a new run.
            if (store.loadSession() != null) {
                return RepairRejected(RepairRejectReason.ALREADY_RUNNING)
            }
            val session = RepairSession(
                accountId = accountId,
                trigger = trigger,
                stage = RepairStage.DIAGNOSED,
                startedAt = TimeSyncService.getInstance().getSyncedTimeMs(),
                authRefreshSucceeded = null,
                abandonedUploadCount = 0,
                clearedItems = emptySet(),
            )
            // The session is saved before taking the lock, so a lock timeout goes through
            // buildResult, which removes it again.
            store.saveSession(session)
            val once = acquireLock()
                ?: return RepairFinished(buildResult(session, AbortReason.LOCK_TIMEOUT, null))
            try {
                return refreshAuthAndRepair(session, accountId, once)
            } finally {
                once.release()
            }
        } finally {
            endRepair()
        }
    }

    suspend fun executePendingDecision(): RepairRunResult {
        // The decision is taken and cleared atomically before tryBeginRepair, because a non-null
        // pendingDecision would make tryBeginRepair refuse.
        val decision = synchronized(monitor) {
            val current = pendingDecision
            pendingDecision = null
            current
        } ?: return RepairRejected(RepairRejectReason.NO_PENDING_DECISION)
        if (!(this.tryBeginRepair())) {
            return RepairRejected(RepairRejectReason.ALREADY_RUNNING)
        }
        try {
            val session = store.loadSession()
            // The stored session must belong to the account that produced the decision.
            if (session == null || session.accountId != decision.accountId) {
                return RepairRejected(RepairRejectReason.NO_PENDING_DECISION)
            }
            if (!isSessionAccount(session.accountId)) {
                return RepairFinished(buildResult(session, AbortReason.ACCOUNT_CHANGED, decision.summary))
            }
            val once = acquireLock()
                ?: return RepairFinished(buildResult(session, AbortReason.LOCK_TIMEOUT, decision.summary))
            try {
                if (!isSessionAccount(session.accountId)) {
                    return RepairFinished(buildResult(session, AbortReason.ACCOUNT_CHANGED, decision.summary))
                }
                // The leftover count becomes abandonedUploadCount. For example, 3 pending items
                // give abandonedUploadCount 3 at stage UPLOADED before clearing and refetching.
                val counts = decision.summary.pendingCounts()
                val abandoned = counts.syncItems + counts.readingLogs + counts.openBooks
                val uploaded = session.copy(stage = RepairStage.UPLOADED, abandonedUploadCount = abandoned)
                store.saveSession(uploaded)
                return RepairFinished(runRepair(uploaded, once, decision.summary))
            } finally {
                once.release()
            }
        } finally {
            endRepair()
        }
    }

    /**
     * Resumes a persisted session and returns null when busy, when no session is stored or when
     * the lock is not obtained. A session with nothing cleared yet is closed as NOT_CLEARED.
     * Otherwise clearing continues and the refetch runs without an upload summary.
     */
    suspend fun confirmPendingRepair(): RepairCompletion? {
        if (!(this.tryBeginRepair())) {
            return null
        }
        try {
            val session = store.loadSession() ?: return null
            if (session.clearedItems.isEmpty()) return buildResult(session, null, null)
            val once = acquireLock() ?: return null
            try {
                val cleared = clearSessionData(session)
                return evaluateRepair(cleared, once, null)
            } finally {
                once.release()
            }
        } finally {
            endRepair()
        }
    }

    /**
     * A stored key that is missing or has expiresAt at or before the synced time in seconds is
     * KEY_UNAVAILABLE without probing. For example, with expiresAt 1000 and a synced time of 1000,
     * it is unavailable. Otherwise the probe runs on IO, and an UNDETERMINED verdict ends as
     * UNCONFIRMED.
     */
    suspend fun checkApiKeyConfirmation(accountId: String): AuthStatus {
        val manager = APIKeyManager.instance
            ?: error("APIKeyManager not initialized. Call APIKeyManager.initialize(context) first.")

        val probe = manager.storage.getAPIKeyData()
        val status = when {
            probe == null || probe.expiresAt <= TimeSyncService.getInstance().getSyncedTimeSec() -> ApiKeyStatus.KEY_UNAVAILABLE
            else -> withContext(Dispatchers.IO) {
                when (probeApiKey(accountId, api)) {
                    ProbeVerdict.ACCEPTED -> ApiKeyStatus.VALID
                    ProbeVerdict.REJECTED -> ApiKeyStatus.EXPIRED
                    ProbeVerdict.UNDETERMINED -> ApiKeyStatus.UNDETERMINED
                }
            }
        }

        return when (status) {
            ApiKeyStatus.VALID -> AuthStatus.CONFIRMED
            ApiKeyStatus.EXPIRED, ApiKeyStatus.KEY_UNAVAILABLE -> {
                val loaded = withContext(Dispatchers.IO) {
                    // runCatching turns any exception from the forced fetch into null, so only a
                    // non-empty key counts as loaded.
                    runCatching { manager.fetchApiKey(forceRefresh = true, skipRetry = false) }.getOrNull().isNullOrEmpty().not()
                }
                if (loaded) {
                    AuthStatus.CONFIRMED
                } else {
                    // When the refetch fails, the stored key data is removed and the result is
                    // AUTHENTICATION_REQUIRED.
                    val editor = manager.storage.prefs.edit()
                    editor.remove("api_key_data")
                    editor.apply()
                    Log.d("SecureStorage", "API Key data cleared")
                    Log.w("APIKeyManager", "修復清除 Server 已拒絕且重取失敗的 API Key")
                    AuthStatus.AUTHENTICATION_REQUIRED
                }
            }
            else -> AuthStatus.UNCONFIRMED
        }
    }

    /** True while a run holds the manager or a persisted session has not reached CLEARED. */
    fun isRepairInProgress(): Boolean =
        synchronized(monitor) { running } || (store.loadSession()?.let { it.stage < RepairStage.CLEARED } ?: false)

    companion object {
        @Volatile @JvmField var instance: RepairManager? = null

        // getInstance does not read instance; it asks a new RepairLiveOperations for its manager.
        fun getInstance(): RepairManager = RepairLiveOperations().getRepairManager()
    }
}
