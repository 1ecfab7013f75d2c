/*
 * The durations and sizes that the diagnosis' texts (ViewUtilsBase) and the repair run show.
 */
package app.formatting

import java.util.Locale
import kotlin.math.abs
import app.util4.formatDurationForUi

/** An age in seconds, as the report and the summary show it. */
fun formatDuration(seconds: Long): String = seconds.formatDurationForUi()

/** A size in bytes with one decimal in the largest unit below 1024: "512 B", "1.5 MB". */
fun formatBytes(bytes: Long): String {
    if (bytes < 1024) return "$bytes B"
    var value = bytes.toDouble()
    for (unit in listOf("KB", "MB", "GB")) {
        value /= 1024
        if (value < 1024 || unit == "GB") return String.format(Locale.ROOT, "%.1f %s", value, unit)
    }
    return "$bytes B"
}
