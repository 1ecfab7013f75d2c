/*
 * Gathers one snapshot of diagnostic inputs and turns it into a DiagnosisResult. The inputs come
 * from account state, the time sync service, the local footprint, bookmark and activity databases,
 * the open-book retry queue, the anomaly journal, book files on disk, stored API key data,
 * connectivity and the repair session store. The current synced time and the last sync time are
 * read first, because the pending, future-dated and resend counts are all measured against them.
 * Most reads sit in their own try/catch, so one failing source only sets its own defaults. The
 * finished DiagnosisFacts is then passed to findingsOf and to the report builder.
 */
package app.book

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log
import app.navigation.NavigationHelper
import app.repair.ActivitySnapshot
import app.repair.ApiKeyFailure
import app.repair.DiagnosisBindingFact
import app.repair.DiagnosisFacts
import app.repair.DiagnosisRepairRecordFact
import app.repair.DiagnosisResult
import app.repair.EmptyState
import app.repair.ExpiredState
import app.repair.ExpiryState
import app.repair.NetworkType
import app.repair.Recorded
import app.repair.NoRepairRecord
import app.repair.RepairResult
import app.repair.RepairSignedOut
import app.repair.RepairLiveOperations
import app.repair.RepairSessionStore
import app.repair.RepairStatus
import app.repair.StoredLastResult
import app.repair.ValidState
import app.sync.AnomalyJournal
import app.sync.EventType
import app.sync.FootprintUtil
import app.sync.OpenBookSyncManager
import app.sync.SyncPrefs
import app.sync.TimeSyncService
import app.util.ViewUtilsBase
import network.findBookFiles
import java.security.MessageDigest
import java.util.TimeZone
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.security.APIKeyManager

/**
 * 【事實蒐集】把診斷所需的資料彙齊，組成不可變 [DiagnosisFacts]，
 * 再產生 findings 與診斷報告，一併包成 [DiagnosisResult]。
 *
 * 任一蒐集失敗以 try/catch 逐案收斂（記錄警告後採保守預設值＝統計 0／空清單／
 * UNKNOWN／false），不向外傳播。
 */
internal class DiagnosisFactsCollector(private val viewModel: LibraryViewModel) {

    /**
     * Runs every read in one pass and returns facts, findings and report together. Calls outside a
     * try block, such as getCurrentTime, the SyncPrefs reads, the journal queries and loadSession,
     * are not caught here and reach the caller.
     */
    suspend fun collect(): DiagnosisResult {
        viewModel.getApplication<Application>()
        val syncManager = TimeSyncService.getInstance()

        // 帳號與登入狀態取自 accountState
        val appInstance: TaiwanCloudLibraryApplication? = TaiwanCloudLibraryApplication.instance
        val accountState = appInstance?.accountState
        // A missing account state or user id gives an empty id. Later steps then skip the hash and
        // report RepairSignedOut.
        val accountId = accountState?.userIdLive?.value ?: ""
        // Counts as signed in only when the signedIn flag is exactly true and an id exists. A null
        // state gives false.
        val isAuthenticated = accountState?.signedIn?.value == true && accountId.isNotEmpty()

        // 時間
        val currentSyncTime = syncManager.getCurrentTime()
        // The verified flag is read while holding the lock object the sync service exposes, so the
        // read does not overlap a writer that holds the same lock.
        val isSynced = synchronized(syncManager.lock) { syncManager.syncState.verified }
        // The key is per account. A missing entry gives 0L.
        val lastSyncMs = SyncPrefs.getPreferences().getLong("last_sync_time_$accountId", 0L)
        // Trusted only when time is verified and isStale rejects the gap between the last sync and
        // now. The result becomes isPendingUploadBaselineReliable.
        val recentSyncOk = isSynced &&
            !RepairLiveOperations.isStale(lastSyncMs, currentSyncTime)
        // The corrected last sync time is the cutoff that separates pending footprints and
        // bookmarks from already-synced ones.
        val lastSyncTs = syncManager.correctTime(lastSyncMs)

        // 閱讀足跡
        val activitySnapshot = try {
            // A null database or DAO gives an empty list instead of throwing.
            val lastUpdateTimestamps =
                appInstance?.mainDatabase?.footprintsDao()?.getLastUpdates(accountId)
                    ?.map { raw -> raw.toLong() } ?: emptyList()
            val lastSyncSec = lastSyncTs.toInt()
            val footprintsDao = FootprintUtil.footprintsDao()
            // Queries twice, once from 180 before the sync point and once from the sync point. The
            // difference is the number of books in that 180 window. For example, 7 and 4 give a
            // resend count of 3.
            val recentCount = footprintsDao
                .getActivityBooks(accountId, lastSyncSec - 180).size
            val recentBooks = footprintsDao
                .getActivityBooks(accountId, lastSyncSec)
                .map { book -> book.lastUpdate.toLong() }
            // The arguments are, in order: all footprint timestamps, the count dated after the
            // current synced time, the timestamps of books since the last sync, and the clamped
            // resend count.
            ActivitySnapshot(
                lastUpdateTimestamps,
                RepairLiveOperations.countAfter(lastUpdateTimestamps, currentSyncTime),
                recentBooks,
                maxOf(recentCount - recentBooks.size, 0)
            )
        } catch (e: Exception) {
            Log.w("DiagnosisFactsCollector", "讀取閱讀足跡失敗", e)
            // On any failure the snapshot is all zeros and empty lists, so the footprint counts
            // and activity bounds below fall back to 0.
            ActivitySnapshot(emptyList(), 0, emptyList(), 0)
        }

        // 書籤數與近期書籤數
        val (bookmarkCount, recentBookmarkCount, pendingBookmarkTimestamps) = try {
            // Null timestamps are dropped, so bookmarkCount counts only rows that carry a
            // timestamp.
            val bookmarkTimestamps = appInstance?.mainDatabase?.bookmarksDao()
                ?.getLastUpdates(accountId)?.mapNotNull { raw -> raw?.toLong() } ?: emptyList()
            // Bookmarks changed after the last sync are the ones still waiting for upload.
            Triple(bookmarkTimestamps.size, RepairLiveOperations.countAfter(bookmarkTimestamps, currentSyncTime),
                bookmarkTimestamps.filter { it > lastSyncTs })
        } catch (e: Exception) {
            Log.w("DiagnosisFactsCollector", "讀取書籤失敗", e)
            Triple(0, 0, emptyList<Long>())
        }

        // 待送佇列與開書補送佇列
        val stallThreshold = 5
        // These queue timestamps are only merged into the earliest and latest activity bounds.
        // They are not counted on their own.
        val queueTimestamps = try {
            appInstance?.activityDatabase?.activityLogsDao()?.getTimestamps(accountId)
                ?: emptyList()
        } catch (e: Exception) {
            Log.w("DiagnosisFactsCollector", "讀取待送佇列失敗", e)
            emptyList<Long>()
        }
        val (pendingUploadCount, stalledUploadCount) = try {
            val dao = OpenBookSyncManager.getOpenBookPendingEventDao()
            // A DAO that is not yet available is reported the same way as a failed read, as zero
            // queued and zero stalled.
            if (dao != null) {
                Pair(
                    dao.countByAccount(accountId),
                    dao.countStalledByAccount(accountId, stallThreshold)
                )
            } else {
                Pair(0, 0)
            }
        } catch (e: Exception) {
            Log.w("DiagnosisFactsCollector", "讀取開書補送佇列失敗", e)
            Pair(0, 0)
        }
        // The journal is queried per account here for dropped open-book events, and again below
        // for unparsable bookmark payloads.
        val diagnosticJournal = AnomalyJournal.getInstance()
        val droppedOpenBookRemoteUnknownCount =
            diagnosticJournal.findEntries(accountId, EventType.OPEN_BOOK_DROPPED).size

        // 書櫃清單與實體書檔
        val bookshelfDao = appInstance?.mainDatabase?.bookshelfDao()
        // The flag is true only when the DAO exists and the id query succeeds. It gates the file
        // scan and fills bookshelfListAvailable.
        val (bookshelfBookIds, bookshelfRepairEnabled) = if (bookshelfDao != null) {
            try {
                Pair(bookshelfDao.getAllBookIds().toSet(), true)
            } catch (e: Exception) {
                Log.w("DiagnosisFactsCollector", "讀取書櫃清單失敗", e)
                Pair(emptySet(), false)
            }
        } else {
            Pair(emptySet(), false)
        }
        // The Books directory is scanned only when the shelf list was read, so a missing list
        // reports 0 files and 0 bytes rather than a count with nothing to compare against.
        val (physicalFileCount, physicalBytes) = if (bookshelfRepairEnabled && appInstance != null) {
            try {
                val availability =
                    findBookFiles(
                        appInstance.getExternalFilesDir("Books"),
                        bookIds = bookshelfBookIds
                    )
                // The count is the number of entries returned. The bytes are the sum of each
                // entry's second component.
                Pair(availability.size, availability.sumOf { (_, size) -> size })
            } catch (e: Exception) {
                Log.w("DiagnosisFactsCollector", "讀取書籍目錄失敗", e)
                Pair(0, 0L)
            }
        } else {
            Pair(0, 0L)
        }

        // 授權到期狀態與信任等級
        val (expiryPredicate, emergencyTrust) = try {
            // A missing manager is turned into an exception so that it reaches the catch below and
            // is reported as ApiKeyFailure.
            val apiKeyManager = APIKeyManager.instance
                ?: throw IllegalStateException(
                    "APIKeyManager not initialized. Call APIKeyManager.initialize(context) first."
                )
            val keyData = apiKeyManager.loadApiKeyData()
            // No stored key data is reported as EmptyState with emergency mode off.
            if (keyData == null) {
                Pair(EmptyState.INSTANCE, false)
            } else {
                // 到期時間與校正後時間的差（秒），正值表示尚未到期
                val nowMs = syncManager.getSyncedTimeMs()
                // Converts milliseconds to fractional seconds. An expiry 10,000 ms ahead gives
                // ValidState(10.0). One 2,500 ms in the past gives ExpiredState(2.5). Exactly zero
                // counts as expired.
                val expiryDeltaSec = (keyData.expiresAt - nowMs) / 1000.0
                val expiryState: ExpiryState = if (expiryDeltaSec > 0.0) {
                    ValidState(expiryDeltaSec)
                } else {
                    ExpiredState(-expiryDeltaSec)
                }
                // Emergency mode requires trustLevel to equal "emergency" exactly.
                Pair(expiryState, keyData.trustLevel == "emergency")
            }
        } catch (e: Exception) {
            Log.w("DiagnosisFactsCollector", "讀取授權認證失敗", e)
            Pair(ApiKeyFailure, false)
        }

        // 合併閱讀足跡與待送佇列時間戳
        val mergedRecentTimestamps = activitySnapshot.recentTimestamps + queueTimestamps

        // 裝置時區、版本與帳號指紋（SHA-256 前 6 碼）
        val deviceTimezoneOffsetSec = TimeZone.getDefault().getOffset(currentSyncTime * 1000) / 1000
        val deviceVersion = "Android " + Build.VERSION.RELEASE
        // Keeps the first 6 hex characters (3 bytes) of the UTF-8 SHA-256 digest and appends "**".
        // With no account, the fixed 未登入 label is used instead.
        val fingerprintSuffix = if (accountId.isEmpty()) {
            "未登入"
        } else {
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(accountId.toByteArray(Charsets.UTF_8))
            digest.joinToString("") { byte -> "%02x".format(byte) }.take(6) + "**"
        }
        // 校正後時間與裝置時鐘的差（秒）
        val deviceClockSkewSec = (syncManager.getSyncedTimeMs() - System.currentTimeMillis()) / 1000.0

        // Both preference flags default to true when they were never written.
        return DiagnosisFacts(
            generatedAtSeconds = currentSyncTime,
            timeZoneOffsetSeconds = deviceTimezoneOffsetSec,
            platformDescription = deviceVersion,
            accountIdHashPrefix = fingerprintSuffix,
            isSignedIn = isAuthenticated,
            isTrustedTimeVerified = isSynced,
            clockOffsetSeconds = deviceClockSkewSec,
            autoSyncEnabled = SyncPrefs.getPreferences().getBoolean("auto_sync", true),
            cellularSyncEnabled = SyncPrefs.getPreferences().getBoolean("enable_cellular", true),
            connectivity = try {
                // A null application or a service of another type gives UNKNOWN, the same result
                // as an exception.
                val connectivityManager = appInstance?.getSystemService(
                    Context.CONNECTIVITY_SERVICE
                ) as? ConnectivityManager
                if (connectivityManager == null) {
                    NetworkType.UNKNOWN
                } else {
                    val activeNetwork = connectivityManager.getNetworkCapabilities(
                        connectivityManager.getActiveNetwork()
                    )
                    // Cellular is tested first, so a network that reports both cellular and Wi-Fi
                    // is classed as CELLULAR. Ethernet is reported as WIFI. No capabilities, or
                    // any other transport, gives UNAVAILABLE.
                    when {
                        activeNetwork == null -> NetworkType.UNAVAILABLE
                        activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                            NetworkType.CELLULAR

                        activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ->
                            NetworkType.WIFI

                        activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ->
                            NetworkType.WIFI

                        else -> NetworkType.UNAVAILABLE
                    }
                }
            } catch (e: Exception) {
                Log.w("DiagnosisFactsCollector", "讀取連線型態失敗", e)
                NetworkType.UNKNOWN
            },
            rawLastSyncTimestamp = lastSyncMs,
            earliestReadingActivitySeconds = mergedRecentTimestamps.minOrNull() ?: 0L,
            latestReadingActivitySeconds = mergedRecentTimestamps.maxOrNull() ?: 0L,
            // Progress changed since the last sync waits for upload; the books in the 180 s before
            // it may be sent again.
            pendingFootprintCount = activitySnapshot.recentBookTimestamps.size,
            oldestPendingFootprintSeconds = activitySnapshot.recentBookTimestamps.minOrNull() ?: 0L,
            resendingFootprintCount = activitySnapshot.recentBookUnconfirmedGapCount,
            pendingBookmarkCount = pendingBookmarkTimestamps.size,
            oldestPendingBookmarkSeconds = pendingBookmarkTimestamps.minOrNull() ?: 0L,
            isPendingUploadBaselineReliable = recentSyncOk,
            openBookQueueCount = pendingUploadCount,
            openBookStalledCount = stalledUploadCount,
            openBookDroppedCount = droppedOpenBookRemoteUnknownCount,
            bookshelfCount = bookshelfBookIds.size,
            bookshelfListAvailable = bookshelfRepairEnabled,
            footprintCount = activitySnapshot.recentTimestamps.size,
            futureFootprintCount = activitySnapshot.recentLiveOperationWindowCount,
            bookmarkCount = bookmarkCount,
            futureBookmarkCount = recentBookmarkCount,
            bookmarkPayloadAnomalyCount = diagnosticJournal.findEntries(
                accountId,
                EventType.BOOKMARK_PAYLOAD_UNPARSABLE
            ).size,
            orphanBookFolderCount = physicalFileCount,
            orphanBookFolderBytes = physicalBytes,
            apiKeyState = expiryPredicate,
            isEmergencyMode = emergencyTrust,
            bindings = try {
                (appInstance?.bindingRepository?.get(accountId) ?: emptyList()).map { record ->
                    DiagnosisBindingFact(
                        siteId = record.siteId,
                        expiration = record.expiration?.toLong(),
                        hasStoredSitePassword = !record.sitePassword.isNullOrEmpty()
                    )
                }
            } catch (e: Exception) {
                // A failure anywhere in the binding read or mapping empties the whole list rather
                // than dropping single records.
                Log.w("DiagnosisFactsCollector", "讀取圖書館綁定失敗", e)
                emptyList()
            },
            lastRepair = run {
                // The signed-in flag is re-read here, apart from isAuthenticated, to choose the
                // repair record branch.
                val isSignedInNow = appInstance?.accountState?.signedIn?.value == true
                // The session is loaded for every call but is used only when its accountId
                // matches.
                val persistedSession = RepairSessionStore.lookup.loadSession()
                val lookupContext = RepairSessionStore.lookup
                // 上次修復結果以 JSON 存於偏好設定，解析失敗視同無紀錄
                val persistedResult = if (accountId.isEmpty()) {
                    null
                } else {
                    // The per-account result JSON is read and parsed under the lookup lock.
                    // Malformed JSON is treated the same as a missing entry.
                    synchronized(lookupContext.lock) {
                        val json = lookupContext.storage.prefs
                            .getString("repair_last_result_v1_$accountId", null)
                        val stored = if (json != null) {
                            try {
                                lookupContext.gson.fromJson(json, StoredLastResult::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        } else {
                            null
                        }
                        stored?.toRepairLastResult()
                    }
                }
                // A saved session for this account takes precedence and is reported as
                // INTERRUPTED. Otherwise a matching saved result is used. A mismatch in both gives
                // NoRepairRecord.
                if (isSignedInNow && accountId.isNotEmpty()) {
                    when {
                        persistedSession != null &&
                            persistedSession.accountId == accountId ->
                            Recorded(
                                DiagnosisRepairRecordFact(
                                    atSeconds = persistedSession.startedAt / 1000,
                                    trigger = persistedSession.trigger,
                                    outcome = RepairStatus.INTERRUPTED,
                                    authRefreshFailed =
                                    persistedSession.authRefreshSucceeded == false,
                                    abandonedUploadCount = persistedSession.abandonedUploadCount
                                )
                            )

                        persistedResult != null &&
                            persistedResult.accountId == accountId -> {
                            // Exhaustive over the three RepairResult values with no else branch,
                            // so adding a value requires a new mapping here.
                            val status = when (persistedResult.result) {
                                RepairResult.COMPLETED -> RepairStatus.COMPLETED
                                RepairResult.PARTIAL -> RepairStatus.PARTIAL
                                RepairResult.NOT_CLEARED -> RepairStatus.NOT_CLEARED
                            }
                            Recorded(
                                DiagnosisRepairRecordFact(
                                    atSeconds = persistedResult.finishedAt / 1000,
                                    trigger = persistedResult.trigger,
                                    outcome = status,
                                    authRefreshFailed =
                                    !persistedResult.authRefreshSucceeded,
                                    abandonedUploadCount =
                                    persistedResult.abandonedUploadCount
                                )
                            )
                        }

                        else -> NoRepairRecord
                    }
                } else {
                    RepairSignedOut
                }
            }
        ).let { facts ->
            val findings = NavigationHelper.findingsOf(facts)
            DiagnosisResult(facts, findings, ViewUtilsBase.buildDiagnosticReport(facts, findings))
        }
    }
}
