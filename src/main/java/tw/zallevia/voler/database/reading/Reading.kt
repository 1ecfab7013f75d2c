/*
 * Room entity whose rows are keyed by rentalSeqNo and startTimestamp together; the other two
 * fields are mutable.
 */
package tw.zallevia.voler.database.reading

import androidx.room.Entity

@Entity(primaryKeys = ["rentalSeqNo", "startTimestamp"])
data class Reading(val rentalSeqNo: Long, val startTimestamp: Long, var lastUpdateTimestamp: Long, var countSeconds: Int)
