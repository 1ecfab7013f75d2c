package app.sync

import app.apikey.BindingCredentialCipher
import tw.zallevia.voler.database.openbook.OpenBookPendingEvent

internal class OpenBookEventSaver(
    val manager: OpenBookSyncManager,
    val siteAccountId: String,
    val accountId: String,
    val siteId: String,
    val bookId: String?,
    val rentalSeqNo: Long,
    val lastStatus: Int?,
    val lastError: String?,
) {
    /**
     * Upserts one pending event keyed by accountId, siteId and bookId, then prunes the queue.
     * When there is no DAO, nothing is saved.
     */
    suspend fun save() {
        val newDao = OpenBookSyncManager.getOpenBookPendingEventDao()
        if (newDao == null) {
            return
        }

        val now = TimeSyncService.getInstance().getApiTime().toInt().toLong()
        val encrypted = BindingCredentialCipher.instance.encrypt(siteAccountId)
        // If encryption returns null, the siteAccountId is stored as given.
        val valueForDb = encrypted ?: siteAccountId

        // The queue's key is (accountId, siteId, bookId).
        val existing = newDao.getByEventKey(accountId, siteId, bookId!!)

        val dbSeqNo = existing?.rentalSeqNo

        // A row is updated in place only when its rentalSeqNo equals this event's; that path keeps
        // createdAt and attemptCount. Otherwise the row is replaced, which resets both.
        if (existing != null && dbSeqNo == rentalSeqNo) {
            newDao.update(
                existing.copy(
                    siteAccountId = valueForDb,
                    updatedAt = now,
                    nextRetryAt = now,
                    lastStatus = lastStatus,
                    lastError = lastError,
                )
            )
        } else {
            if (existing != null) {
                newDao.deleteById(existing.id)
            }
            newDao.insert(
                OpenBookPendingEvent(
                    accountId = accountId,
                    siteId = siteId,
                    siteAccountId = valueForDb,
                    bookId = bookId,
                    rentalSeqNo = rentalSeqNo,
                    createdAt = now,
                    updatedAt = now,
                    attemptCount = 0,
                    nextRetryAt = now,
                    lastStatus = lastStatus,
                    lastError = lastError,
                )
            )
        }

        // Pruning runs after every save, using the same timestamp.
        OpenBookSyncManager.pruneQueue(newDao, now)
    }
}
