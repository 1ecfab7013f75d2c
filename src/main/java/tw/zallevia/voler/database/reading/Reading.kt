package tw.zallevia.voler.database.reading

/**
 * Only lastUpdateTimestamp and countSeconds can change after the object is created.
 */
data class Reading(val rentalSeqNo: Long, val startTimestamp: Long, var lastUpdateTimestamp: Long, var countSeconds: Int)
