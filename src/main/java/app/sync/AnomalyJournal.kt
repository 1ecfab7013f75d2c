/*
 * Keeps a journal of recurring anomaly events in shared preferences as a Gson-serialized list.
 * Repeats of the same event kind, account, book and key merge into one entry that keeps a count
 * and first and last seen times. recordEntry and findEntries each read and prune the list under
 * journalLock, and only recordEntry writes the result back. Pruning drops entries past the
 * retention window and keeps the 200 most recently seen. A missing or unparsable stored value
 * reads as an empty journal.
 */
package app.sync

import androidx.core.content.edit
import com.google.gson.Gson

class AnomalyJournal(
    val prefsHolder: PrefsHolder,
) {
    val journalLock = Any()
    /**
     * Returns seconds since the epoch, so firstSeenAt, lastSeenAt and the pruning cutoff are all
     * in seconds.
     */
    private val clock: () -> Long = { System.currentTimeMillis() / 1000L }
    val gson = Gson()

    fun recordEntry(
        eventType: EventType,
        accountId: String,
        bookId: String,
        key: String,
        detail: String?,
    ) {
        // Events with an empty account id are dropped before any read or write.
        if (accountId.isEmpty()) return
        synchronized(journalLock) {
            // Pruning before the lookup means an expired match is already gone, so its event
            // starts a fresh entry with count 1.
            val entries = pruneEntries(readJournal()).toMutableList()
            val now = clock()
            val existingIndex =
                entries.indexOfFirst {
                    it.kind == eventType.code &&
                        it.accountId == accountId &&
                        it.bookId == bookId &&
                        it.key == key
                }
            if (existingIndex >= 0) {
                // A match keeps its firstSeenAt, and the new detail replaces the old one even when
                // it is null.
                val current = entries[existingIndex]
                entries[existingIndex] =
                    current.copy(
                        lastSeenAt = now,
                        occurrenceCount = current.occurrenceCount + 1,
                        detail = detail,
                    )
            } else {
                entries +=
                    DiagnosisAnomalyEntry(
                        kind = eventType.code,
                        accountId = accountId,
                        bookId = bookId,
                        key = key,
                        firstSeenAt = now,
                        lastSeenAt = now,
                        occurrenceCount = 1,
                        detail = detail,
                    )
            }
            // Pruning again keeps a newly added entry from pushing the list past 200, and the
            // least recently seen entry falls off.
            writeJournal(pruneEntries(entries))
        }
    }

    fun findEntries(
        accountId: String,
        eventType: EventType,
    ): List<DiagnosisAnomalyEntry> =
        synchronized(journalLock) {
            // This view is pruned but never written back, so expired entries stay stored until the
            // next recordEntry.
            pruneEntries(readJournal())
                .filter { it.accountId == accountId && it.kind == eventType.code }
                .sortedByDescending { it.lastSeenAt }
        }

    fun readJournal(): List<DiagnosisAnomalyEntry> {
        val json = prefsHolder.prefs.getString("diagnosis_anomaly_journal_v1", null) ?: return emptyList()
        return try {
            // A null parse result and any parse exception both become an empty list.
            gson.fromJson<List<DiagnosisAnomalyEntry>>(json, object : com.google.gson.reflect.TypeToken<List<DiagnosisAnomalyEntry>>() {}.type)
                ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
    }

    private fun writeJournal(entries: List<DiagnosisAnomalyEntry>) {
        // An empty journal removes the key instead of storing an empty array, so the next read
        // takes the missing-key path.
        if (entries.isEmpty()) {
            prefsHolder.prefs.edit { remove("diagnosis_anomaly_journal_v1") }
        } else {
            val json: String? = gson.toJson(entries)
            prefsHolder.prefs.edit {
                if (json == null) {
                    remove("diagnosis_anomaly_journal_v1")
                } else {
                    putString("diagnosis_anomaly_journal_v1", json)
                }
            }
        }
    }

    // Drops entries whose age reaches the retention window and keeps at most 200 of the rest.
    private fun pruneEntries(entries: List<DiagnosisAnomalyEntry>): List<DiagnosisAnomalyEntry> {
        // 2592000 seconds is 30 days. For example, with a clock of 3000000 the cutoff is 408000,
        // and an entry last seen at 408000 is dropped because the filter is strictly greater.
        val cutoff = clock() - 2592000L
        return entries
            .filter { it.lastSeenAt > cutoff }
            .let { retained ->
                if (retained.size <= 200) {
                    retained
                } else {
                    retained
                        .sortedByDescending { it.lastSeenAt }
                        .take(200)
                }
            }
    }

    companion object {
        @Volatile
        var INSTANCE: AnomalyJournal? = null

        /**
         * Returns the object held by ManagerProvider.linkStore.
         */
        @JvmStatic
        fun getInstance(): AnomalyJournal = ManagerProvider.linkStore
    }
}
