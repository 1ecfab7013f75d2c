package app.sync

import java.text.SimpleDateFormat
import java.util.Locale

/** An epoch-seconds time as the app shows dates, e.g. "2026/12/30 9:05". */
fun formatTimestamp(epochSec: Long): String =
    SimpleDateFormat("yyyy/MM/dd H:mm", Locale.TAIWAN).format(epochSec * 1000)
