package app.util2

import app.apikey.BindingStoredRead
import app.apikey.CurrentState
import app.apikey.LegacyState
import android.content.Context
import android.content.SharedPreferences
import tw.zallevia.voler.cores.Utility

object PreferencesUtils {
    /** The app's default preferences (reader settings such as audio_auto_play). */
    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences = Utility.getSharedPreferences(context)

    /** The plain value of a read that succeeded, current or legacy; null otherwise. */
    fun readValue(read: BindingStoredRead): String? = when (read) {
        is CurrentState -> read.value
        is LegacyState -> read.value
        else -> null
    }
}
