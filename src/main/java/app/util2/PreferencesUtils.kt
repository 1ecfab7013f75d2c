package app.util2

import app.apikey.BindingStoredRead
import app.apikey.CurrentState
import app.apikey.LegacyState

object PreferencesUtils {
    /** The plain value of a read that succeeded, current or legacy; null otherwise. */
    fun readValue(read: BindingStoredRead): String? = when (read) {
        is CurrentState -> read.value
        is LegacyState -> read.value
        else -> null
    }
}
