package app.sync

import app.apikey.BindingCredentialCipher
import tw.zallevia.voler.database.openbook.OpenBookPendingEvent

internal class OpenBookEventSaver(
    val manager: OpenBookSyncManager,
    val payload: String,
    val bookId: String,
    val eventKey: String,
    val osVersion: String?,
    val deviceId: Long,
    val sessionId: Int?,
    val eventTag: String?,
) {
    /**
     * Upserts one pending event keyed by bookId, eventKey and osVersion, then prunes the queue.
     * When there is no DAO, nothing is saved.
     */
    suspend fun save() {
        val newDao = OpenBookSyncManager.getOpenBookPendingEventDao()
        if (newDao == null) {
            return
        }

        val now = TimeSyncService.getInstance().getApiTime().toInt().toLong()
        val encrypted = BindingCredentialCipher.instance.encrypt(payload)
        // If encryption returns null, the payload is stored as given.
        val valueForDb = encrypted ?: payload

        // The queue's key is (accountId, siteId, bookId): bookId, eventKey and osVersion here.
        val existing = newDao.getByEventKey(bookId, eventKey, osVersion!!)

        val dbSeqNo = existing?.rentalSeqNo

        // A row is updated in place only when its rentalSeqNo equals deviceId; that path keeps
        // createdAt and attemptCount. Otherwise the row is replaced, which resets both.
        if (existing != null && dbSeqNo == deviceId) {
            newDao.update(
                existing.copy(
                    siteAccountId = valueForDb,
                    updatedAt = now,
                    nextRetryAt = now,
                    lastStatus = sessionId,
                    lastError = eventTag,
                )
            )
        } else {
            if (existing != null) {
                newDao.deleteById(existing.id)
            }
            newDao.insert(
                OpenBookPendingEvent(
                    accountId = bookId,
                    siteId = eventKey,
                    siteAccountId = valueForDb,
                    bookId = osVersion,
                    rentalSeqNo = deviceId,
                    createdAt = now,
                    updatedAt = now,
                    attemptCount = 0,
                    nextRetryAt = now,
                    lastStatus = sessionId,
                    lastError = eventTag,
                )
            )
        }

        // Pruning runs after every save, using the same timestamp.
        OpenBookSyncManager.pruneQueue(newDao, now)
    }
}
