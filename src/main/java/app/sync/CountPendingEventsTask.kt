package app.sync

import tw.zallevia.voler.database.openbook.OpenBookPendingEvent

/**
 * Runs OpenBook with the "repair" caller against every pending event of the given account
 * and counts the outcomes.
 */
class CountPendingEventsTask(
    private val owner: OpenBookSyncManager,
    private val accountId: String,
) {
    /** Returns the number of events per outcome; all zero when no DAO is available. */
    suspend operator fun invoke(): OpenBook {
        val dao = OpenBookSyncManager.getOpenBookPendingEventDao()
            ?: return OpenBook(0, 0, 0, 0)
        val events: List<OpenBookPendingEvent> = dao.getAllByAccount(accountId)

        // Events run one after another in the order the DAO returns them. The four counts add up
        // to the event total only when every outcome is one of these values.
        val results = events.map { owner.tryOpenBook(it, "repair", dao, isFinal = true) }
        return OpenBook(
            acknowledgedCount = results.count { it == OpenBookResult.ACKNOWLEDGED },
            rentalEndedCount = results.count { it == OpenBookResult.RENTAL_ENDED },
            droppedCount = results.count { it == OpenBookResult.DROPPED },
            failedCount = results.count { it == OpenBookResult.FAILED },
        )
    }
}
