/*
 * Persists the repair session and per-account last results as Gson JSON strings in the preferences
 * held by DiagnosisPrefs. saveSession converts a RepairSession through toDto and writes it under
 * one fixed key. loadSession reads that key back through StoredSession.toRepairSession, so a bad
 * or partial record yields null rather than an exception. All three methods serialize on one lock
 * object per instance. getInstance keeps one process-wide store built from the first preferences
 * passed in, and later calls return it whatever preferences they pass.
 */
package app.repair

import app.announcement.DiagnosisPrefs
import com.google.gson.Gson

/**
 * SharedPreferences 持久化。所有读写经内部锁串行化。
 */
class RepairSessionStore(val storage: DiagnosisPrefs) {

    companion object {
        private const val sessionKey = "repair_session_v1"

        /**
         * Volatile so a thread that skips the synchronized block still sees a fully built store;
         * the second check inside the block stops two threads from each creating one.
         */
        @Volatile private var instance: RepairSessionStore? = null

        fun getInstance(preferences: DiagnosisPrefs): RepairSessionStore =
            instance ?: synchronized(this) {
                instance ?: RepairSessionStore(preferences).also { instance = it }
            }

        /** The app's store, as the diagnosis reads it. */
        val lookup: RepairSessionStore
            get() = RepairLiveOperations().getStateStore()
    }

    val gson = Gson()
    val lock = Any()

    /** 读取会话；缺失、不可解码、或含底层 raw 无法识别时返回 null（容错，不抛）。 */
    fun loadSession(): RepairSession? = synchronized(lock) {
        // A missing key returns null before any parsing.
        val raw = storage.prefs.getString(sessionKey, null) ?: return@synchronized null
        // Malformed JSON makes Gson throw, which becomes null; fromJson can also return null
        // itself, for example on an empty string, and the elvis after the catch handles that.
        val stored = try {
            gson.fromJson(raw, StoredSession::class.java)
        } catch (e: Exception) {
            return@synchronized null
        } ?: return@synchronized null
        // Can still be null when a required field is missing or a raw enum string is unknown.
        return@synchronized stored.toRepairSession()
    }

    fun saveSession(session: RepairSession) = synchronized(lock) {
        // Goes through toDto so the JSON holds the raw enum strings that StoredSession later
        // parses back.
        storage.putOrRemove(
            sessionKey,
            gson.toJson(session.toDto()),
        )
    }

    /** 每账号保留「上次修复结果」。 */
    fun saveLastResult(result: RepairLastResult) {
        // An empty accountId returns without writing, checked outside the lock; accountId "a1"
        // would be stored under repair_last_result_v1_a1.
        val key = result.accountId.ifEmpty { return }
        synchronized(lock) {

            storage.putOrRemove(
                "repair_last_result_v1_" + key,
                gson.toJson(
                    StoredLastResult(
                        accountId = result.accountId,
                        finishedAt = result.finishedAt,
                        trigger = result.trigger.rawValue,
                        result = result.result.rawValue,
                        authRefreshSucceeded = result.authRefreshSucceeded,
                        abandonedUploadCount = result.abandonedUploadCount,
                    ),
                ),
            )
        }
    }

}
