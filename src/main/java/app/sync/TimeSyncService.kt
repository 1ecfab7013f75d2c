/*
 * Keeps a trusted clock that does not follow the device wall clock: a trusted millisecond value
 * baseTrusted recorded at monotonic time baseMono, so the current time is baseTrusted plus the
 * elapsedRealtime since then. init restores the state from SharedPreferences as six pipe-separated
 * fields, or rebuilds it from the device clock. ensureSyncStarted shares one Deferred running
 * fetchServerTime, and applySample turns the server answer into a new base after range, ordering
 * and backward-jump checks. On the first clock read or sample, anchorToBoot re-bases the state if
 * the device rebooted or its boot id changed.
 */
package app.sync

import app.announcement.ActionDispatcher
import android.content.Context
import android.os.SystemClock
import android.util.Log
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import tw.zallevia.voler.protocols.SecurityApi

// 校時來源的初始化範圍校時服務，避免繼承本地裝置的系統時鐘
class TimeSyncService(
        val deviceInfo: BootIdentity,
        private val prefsHolder: PrefsHolder,
) {

    companion object {
        /**
         * Written only by the instance setter.
         */
        @Volatile
        var current: TimeSyncService? = null

        /** The one service, made by [initialize] when the application starts. */
        var instance: TimeSyncService
            /**
             * Java callers see this getter as requireInstance().
             */
            @JvmName("requireInstance")
            get() = ManagerProvider.getDatabaseHolder()
            set(value) {
                current = value
            }

        /** Builds the service on the application Context once; later calls return the same one. */
        @JvmStatic
        fun initialize(context: Context): TimeSyncService = ManagerProvider.createDatabaseHolder(context)

        @JvmStatic
        fun getInstance(): TimeSyncService = ManagerProvider.getDatabaseHolder()

        /** Holder of the shared accessors: `TimeSyncService.lock.getInstance()` and its aliases. */
        @JvmField
        val lock: Companion = this

        /**
         * Each of these aliases returns instance.
         */
        fun getDatabaseHolder(): TimeSyncService = instance

        fun timeSource(): TimeSyncService = instance

        fun p(): TimeSyncService = instance

        fun session(): TimeSyncService = instance

        fun clock(): TimeSyncService = instance

        /** Starts (or joins) the server-time sync of service. */
        suspend fun ensureSyncStarted(service: TimeSyncService): Boolean = service.ensureSyncStarted()

        private const val TAG = "TimeService"
        private const val STATE_PREF_KEY = "state"
        private const val SCHEMA_VERSION = 1
        /**
         * After a failed fetch, ensureSyncStarted returns false until this many monotonic
         * milliseconds have passed.
         */
        private const val FAILURE_COOLDOWN_MS = 600000L
        /**
         * Upper bound on the time anchorToBoot credits across a reboot.
         */
        private const val DRIFT_MAX_MS = 7776000000L
        /**
         * MIN_VALID_SEC and MAX_VALID_SEC are the inclusive bounds on server seconds that
         * applySample accepts.
         */
        private const val MIN_VALID_SEC = 1577836800L
        private const val MAX_VALID_SEC = 4102444800L
        /**
         * Largest backward step, in seconds, that applySample takes for a verified clock when the
         * sample is not marked adoptFirst.
         */
        private const val QUARANTINE_REJECT_THRESHOLD_SEC = 120L
        /**
         * An untrusted sample with a correction under this many milliseconds is applied in memory
         * but neither saved nor logged.
         */
        private const val OBSERVATION_ONLY_MS = 1000L
        private const val EVENT_LOG_CAPACITY = 40
    }

    /**
     * logEvent bounds this to EVENT_LOG_CAPACITY entries and drops the oldest first.
     */
    private val eventLog = ArrayDeque<TimeServiceEvent>()

    /**
     * SupervisorJob keeps one failed fetch from cancelling the scope, so later async calls can
     * still start.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val stateLock = Any()
    /**
     * Guards syncJob only. ensureSyncStarted takes stateLock and then jobLock one after the other,
     * never nested.
     */
    internal val jobLock = Any()
    var state: SyncState
    /**
     * Set by the first anchorToBoot call, so the boot check runs at most once per instance.
     */
    private var anchorChecked = false
    /**
     * Monotonic time of the last accepted sample. Long.MIN_VALUE lets the first sample pass the
     * ordering check in applySample.
     */
    private var bootAnchorMs = Long.MIN_VALUE
    var lastSampleMs = Long.MIN_VALUE
    /**
     * Long.MIN_VALUE means no failure yet and turns the cooldown check off.
     */
    private var lastFailureMs = Long.MIN_VALUE
    internal var syncJob: Deferred<Boolean>? = null

    init {
        // A missing, malformed or other-schema saved state comes back as null.
        val restored = readState()
        if (restored != null) {
            state = restored
        } else {
            // A fresh state takes the device clock as trusted time and is unverified, so
            // correctTime does not clamp until a server sample is accepted.
            val nowWall = System.currentTimeMillis()
            state =
                    SyncState(
                            SCHEMA_VERSION,
                            nowWall,
                            SystemClock.elapsedRealtime(),
                            nowWall,
                            deviceInfo.getDeviceId(),
                            false
                    )
            // This must follow the assignment above, because logEvent reads state.baseTrusted.
            logEvent(
                    TimeServiceEventKind.STATE_REBUILT,
                    "init",
                    "首次安裝或狀態不可用"
            )
        }
    }

    // 取得伺服器校時基準樣本，單次啟動最多啟動一次並以失敗冷卻節流
    suspend fun ensureSyncStarted(): Boolean {
        val lastFailure = synchronized(stateLock) { lastFailureMs }
        // Example: a failure at elapsedRealtime 1,000,000 blocks calls until 1,600,000, so a call
        // at 1,300,000 returns false without touching syncJob.
        if (lastFailure != Long.MIN_VALUE &&
                        SystemClock.elapsedRealtime() - lastFailure < FAILURE_COOLDOWN_MS
        ) {
            return false
        }
        // Concurrent callers share one Deferred. It is cleared when it ends with an exception,
        // cancellation or a false result. A true result stays cached, and later calls return it
        // without a new request.
        val deferred =
                synchronized(jobLock) {
                    syncJob
                            ?: scope.async { fetchServerTime() }.also {
                                syncJob = it
                                it.invokeOnCompletion { cause ->
                                    if (cause != null) ActionDispatcher(4, this, it).invoke(cause)
                                }
                            }
                }
        val result = deferred.await()
        // The identity check leaves alone a newer job that another caller may have stored.
        if (!result) {
            synchronized(jobLock) {
                if (syncJob === deferred) syncJob = null
            }
        }
        return result
    }

    // 從 SystemTimeResponse 的 serverTimestamp 或 serverTimestampMs 取得伺服器校時樣本並進行 RTT 校正
    suspend fun fetchServerTime(): Boolean =
            try {
                // These monotonic times around the request give applySample its round trip.
                val requestMono = SystemClock.elapsedRealtime()
                val response = SecurityApi.service.getSystemTime()
                val responseMono = SystemClock.elapsedRealtime()
                // The return inside run leaves fetchServerTime with false after recording the
                // failure, which starts the cooldown.
                val serverSecond =
                        response.serverTimestamp
                                ?: run {
                                    markSyncFailed("回應缺少 serverTimestamp")
                                    return false
                                }
                // The millisecond field wins when present. Otherwise seconds are scaled by 1000,
                // with no sub-second part.
                val serverMs = response.serverTimestampMs ?: (serverSecond * 1000L)
                // hasEstimatedDelay = true skips the backward-jump check. isTrusted = true saves
                // the result and updates lastSampleMs.
                applySample(
                        serverMs,
                        requestMono,
                        responseMono,
                        "/api/system/time",
                        isTrusted = true,
                        hasEstimatedDelay = true
                )
            } catch (e: Exception) {
                // A message-less exception is recorded by its class name.
                markSyncFailed(e.message ?: e.javaClass.simpleName)
                false
            }

    // 於確認 boot 身份後，先以本次開機零點與上次存檔的單調時、牆鐘關係，
    // 判斷開機之間牆鐘是否單調向前。
    fun anchorToBoot() {
        // This method takes no lock itself, and the callers shown hold stateLock. The flag is set
        // before the checks, so an early return also counts as done.
        if (anchorChecked) return
        anchorChecked = true
        val nowBoot = deviceInfo.getDeviceId()
        val nowWall = System.currentTimeMillis()
        val nowMono = SystemClock.elapsedRealtime()
        // rebooted holds when the monotonic clock is below the saved base, as after it restarts
        // from zero.
        val bootChanged = nowBoot != state.bootId
        val rebooted = nowMono < state.baseMono
        if (!bootChanged && !rebooted) return
        // The boot id changed but the monotonic clock kept running, and the source is not
        // BOOT_COUNT. Only the monotonic delta is added and the wall clock is ignored: baseMono
        // 50,000 and nowMono 80,000 add 30,000 ms.
        if (!rebooted && deviceInfo.source != BootIdSource.BOOT_COUNT) {
            val deltaMs = nowMono - state.baseMono
            state.baseTrusted += deltaMs
            state.baseMono = nowMono
            state.baseCt = nowWall
            state.bootId = nowBoot
            persistState()
            logEvent(
                    TimeServiceEventKind.BOOT_ANCHOR_SKIPPED,
                    nowBoot,
                    "boot 身分變更但單調時鐘未歸零，來源不可靠，僅採計 ${deltaMs / 1000} 秒的單調推進"
            )
            return
        }
        // Credits the larger of the wall-clock gap since the last save and the time since this
        // boot, capped at DRIFT_MAX_MS. A wall gap of 3,600,000 with nowMono 120,000 credits
        // 3,600,000, while a clock set back (wallDelta -500,000) still credits 120,000.
        val wallDelta = nowWall - state.baseCt
        val bounded = minOf(maxOf(wallDelta, nowMono), DRIFT_MAX_MS)
        state.baseTrusted += bounded
        state.baseMono = nowMono
        state.baseCt = nowWall
        state.bootId = nowBoot
        persistState()
        logEvent(
                TimeServiceEventKind.BOOT_ANCHORED,
                nowBoot,
                "補正 ${bounded / 1000} 秒（wall clock delta ${wallDelta / 1000} 秒，本次開機 ${nowMono / 1000} 秒，${if (rebooted) "單調時鐘已歸零" else "可靠身分變更"}）"
        )
    }

    private fun readState(): SyncState? {
        val raw = prefsHolder.prefs.getString(STATE_PREF_KEY, null) ?: return null
        return try {
            // bootId is the last field, so a bootId containing | yields more than six parts and a
            // rebuild.
            val parts = raw.split("|")
            if (parts.size != 6) {
                Log.w(TAG, "持久化狀態欄位數不符，視同首次安裝重建")
                return null
            }
            // A bad number, or a verified field that is not exactly true or false, throws, and the
            // catch turns that into null.
            val schema = parts[0].toInt()
            if (schema != SCHEMA_VERSION) {
                Log.w(TAG, "持久化狀態 schema 版本不符（$schema），視同首次安裝重建")
                return null
            }
            // verified is read from index 4 and bootId from index 5, matching the order
            // persistState writes.
            SyncState(
                    schema,
                    parts[1].toLong(),
                    parts[2].toLong(),
                    parts[3].toLong(),
                    parts[5],
                    parts[4].toBooleanStrict()
            )
        } catch (e: Exception) {
            Log.w(TAG, "持久化狀態損毀，視同首次安裝重建", e)
            null
        }
    }

    fun persistState() {
        // Field order must stay in step with readState.
        val s = state
        val raw =
                listOf(
                        s.schemaVersion.toString(),
                        s.baseTrusted.toString(),
                        s.baseMono.toString(),
                        s.baseCt.toString(),
                        s.verified.toString(),
                        s.bootId
                )
        val serialized = raw.joinToString("|")
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        return prefsHolder.prefs.edit().putString(STATE_PREF_KEY, serialized).apply()
    }

    // 已校時後，對主動傳入且明顯來自未補正的牆鐘值進行夾值，未校時不夾值避免誤擋初期有效時間值
    fun correctTime(timeStampSec: Long): Long {
        // After the first accepted sample, a timestamp more than 300 s ahead of the synced time is
        // replaced. With synced 1000, an input of 1400 becomes 1000, while 1250 passes unchanged.
        val verified = synchronized(stateLock) { state.verified }
        if (verified) {
            val synced = getSyncedTimeSec()
            if (timeStampSec > synced + 300) return synced
        }
        return timeStampSec
    }

    fun getSyncedTimeMs(): Long =
            synchronized(stateLock) {
                // Re-bases after a reboot first, so elapsedRealtime is not measured against an old
                // boot's baseMono. Example: baseTrusted 10,000, baseMono 2,000 and elapsedRealtime
                // 5,000 give 13,000.
                anchorToBoot()
                state.baseTrusted + (SystemClock.elapsedRealtime() - state.baseMono)
            }

    /**
     * Integer division drops the millisecond part.
     */
    fun getSyncedTimeSec(): Long = getSyncedTimeMs() / 1000

    // 以請求往返的中點估算伺服器當下時間，檢查樣本後更新校時狀態
    fun applySample(
            serverApiResponseTimeMillis: Long,
            requestMonotonicTimeMillis: Long,
            responseMonotonicTimeMillis: Long,
            source: String,
            isTrusted: Boolean,
            hasEstimatedDelay: Boolean
    ): Boolean {
        val responseMs = serverApiResponseTimeMillis
        val requestMono = requestMonotonicTimeMillis
        val responseMono = responseMonotonicTimeMillis
        val acceptableForQuarantine = isTrusted
        val adoptFirst = hasEstimatedDelay
        val responseSec = responseMs / 1000
        // Checked without stateLock; only the rejection log takes it.
        if (responseSec < MIN_VALID_SEC || responseSec > MAX_VALID_SEC) {
            synchronized(stateLock) {
                logEvent(
                        TimeServiceEventKind.CALIBRATION_REJECTED,
                        source,
                        "超出合理時間範圍（$responseSec）"
                )
            }
            return false
        }
        synchronized(stateLock) {
            anchorToBoot()
            // Rejects a sample whose response came no later than the last accepted one, so an
            // older or repeated answer cannot replace a newer base.
            if (responseMono <= bootAnchorMs) {
                logEvent(
                        TimeServiceEventKind.CALIBRATION_REJECTED,
                        source,
                        "樣本較舊（t3 $responseMono <= 已採納 $bootAnchorMs）"
                )
                return false
            }
            // Adds half the round trip to the server time: responseMs 100,000 with the request at
            // 1,000 and the response at 1,400 gives 100,200.
            val serverNowMs = responseMs + (responseMono - requestMono) / 2
            // The current base's prediction for the same moment. correction is positive when the
            // trusted clock is behind.
            val trustedNow = state.baseTrusted + (responseMono - state.baseMono)
            val correction = serverNowMs - trustedNow
            // Example: a correction of -150,000 ms is a 150 s step back. That is above the 120 s
            // threshold, so a verified clock rejects it.
            if (!adoptFirst && state.verified && -correction / 1000 > QUARANTINE_REJECT_THRESHOLD_SEC
            ) {
                logEvent(
                        TimeServiceEventKind.CALIBRATION_REJECTED,
                        source,
                        "疑似快取回應，往回 ${-correction / 1000} 秒"
                )
                return false
            }
            // The sample becomes the new base at responseMono. baseCt and bootId tie it to the
            // current wall clock and boot for anchorToBoot.
            state.baseTrusted = serverNowMs
            state.baseMono = responseMono
            state.baseCt = System.currentTimeMillis()
            state.bootId = deviceInfo.getDeviceId()
            state.verified = true
            bootAnchorMs = responseMono
            if (acceptableForQuarantine) lastSampleMs = responseMono
            // A small untrusted correction returns here, so the new base is used in memory but not
            // saved or logged.
            if (!acceptableForQuarantine && abs(correction) < OBSERVATION_ONLY_MS) {
                return true
            }
            persistState()
            // Positive when the device wall clock is ahead of the server estimate.
            val driftSec = (state.baseCt - serverNowMs) / 1000.0
            logEvent(
                    TimeServiceEventKind.CALIBRATION_ACCEPTED,
                    source,
                    "校正 ${"%+.1f".format(correction / 1000.0)} 秒，RTT ${responseMono - requestMono} ms，裝置時鐘偏差 ${"%+.1f".format(driftSec)} 秒${if (acceptableForQuarantine) "，正式校時" else ""}"
            )
        }
        return true
    }

    private fun markSyncFailed(reason: String) {
        synchronized(stateLock) {
            lastFailureMs = SystemClock.elapsedRealtime()
            logEvent(TimeServiceEventKind.SYNC_FAILED, "/api/system/time", reason)
        }
    }

    fun logEvent(
            eventType: TimeServiceEventKind,
            source: String,
            details: String
    ) {
        val kind = eventType
        val detail = details
        val monoNow = SystemClock.elapsedRealtime()
        // Reads state, so this may only run after state is assigned.
        val trustedNow = state.baseTrusted
        val entry = TimeServiceEvent(monoNow, trustedNow, kind, source, detail)
        eventLog.addLast(entry)
        // ArrayDeque has no locking of its own. The calls shown hold stateLock, except the one in
        // init.
        while (eventLog.size > EVENT_LOG_CAPACITY) eventLog.removeFirst()
        // when is used as an expression here, so each TimeServiceEventKind needs a branch.
        val tag = when (kind) {
            TimeServiceEventKind.BOOT_ANCHORED -> "開機錨定"
            TimeServiceEventKind.BOOT_ANCHOR_SKIPPED -> "開機錨定略過"
            TimeServiceEventKind.CALIBRATION_ACCEPTED -> "校時採納"
            TimeServiceEventKind.CALIBRATION_REJECTED -> "校時拒絕"
            TimeServiceEventKind.SYNC_FAILED -> "校時失敗"
            TimeServiceEventKind.STATE_REBUILT -> "狀態重建"
        }
        Log.i(TAG, "[$tag] $source：$detail")
    }
    // ── Accessors of the trusted clock under the names its callers use ──

    /** Lock object of the sync state (same as [stateLock]). */
    val lock: Any
        get() = stateLock

    /**
     * Returns the same object that applySample and anchorToBoot change in place.
     */
    val syncState: SyncState
        get() = state

    /** Monotonic time of the last formal sample; Long.MIN_VALUE when none yet. */
    val lastSyncElapsedRealtime: Long
        get() = lastSampleMs

    fun clock(): TimeSyncService = this

    /**
     * Millisecond aliases of getSyncedTimeMs.
     */
    fun getCurrentTimeMs(): Long = getSyncedTimeMs()

    fun currentTimeMillis(): Long = getSyncedTimeMs()

    /**
     * Each second-based alias calls getSyncedTimeSec, so any of them may run the one-time boot
     * check.
     */
    fun getCurrentTime(): Long = getSyncedTimeSec()

    fun getServerNowSec(): Long = getSyncedTimeSec()

    fun getApiTime(): Long = getSyncedTimeSec()

    /**
     * Both forms pass through correctTime's clamp.
     */
    fun getApiTime(timeStampSec: Long): Long = correctTime(timeStampSec)

    fun normalizeTimestamp(timeStampSec: Long): Long = correctTime(timeStampSec)

    fun currentUnixTime(): Long = getSyncedTimeSec()

    fun now(): Long = getSyncedTimeSec()

    fun currentSeconds(): Long = getSyncedTimeSec()

    fun currentTimestamp(): Long = getSyncedTimeSec()

    fun currentTime(): Long = getSyncedTimeSec()

    fun timestamp(): Long = getSyncedTimeSec()

    fun f(): Long = getSyncedTimeSec()
}

/** Whether the trusted time comes from a server sample. */
val SyncState.synced: Boolean
    get() = verified

/**
 * Aliases of verified and bootId.
 */
val SyncState.isSynced: Boolean
    get() = verified

val SyncState.isVerified: Boolean
    get() = verified

val SyncState.boot: String
    get() = bootId
