/*
 * Formats epoch seconds as a date and time at a fixed UTC offset given in seconds, using one
 * shared, locale-neutral pattern.
 */
package app.repair

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

abstract class TimestampFormatter {
	companion object {
		fun formatTimestamp(offsetSeconds: Int, epochSec: Long): String {
			val inst = Instant.ofEpochSecond(epochSec)
			val offset = ZoneOffset.ofTotalSeconds(offsetSeconds)
			// Example: offsetSeconds 28800 and epochSec 0 give 1970-01-01 08:00:00.
			return inst.atOffset(offset).format(formatter)
		}

		val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern(
			"yyyy-MM-dd HH:mm:ss",
			Locale.ROOT
		)
	}
}
