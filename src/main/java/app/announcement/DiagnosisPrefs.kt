/*
 * Reads and writes string values in a private preferences file, and parses the stored
 * read-announcement ids into a set.
 */
package app.announcement

import android.content.Context
import android.content.SharedPreferences
import network.parseIds

/** Access to the "diagnosis_repair" SharedPreferences file. */
class DiagnosisPrefs(val prefs: SharedPreferences) {
    constructor(context: Context) : this(context.getSharedPreferences("diagnosis_repair", Context.MODE_PRIVATE))

    fun readAnnouncementIds(): Set<String>? = try {
        prefs.getString("tcl.announcement.read", null).parseIds().toHashSet()
    } catch (e: Exception) {
        // Any failure while reading or parsing gives null, which callers can tell apart from an
        // empty set.
        null
    }

    fun putOrRemove(key: String, value: String?) {
        val editor = prefs.edit()
        if (value == null) editor.remove(key) else editor.putString(key, value)
        // commit writes synchronously and blocks until the value is stored.
        editor.commit()
    }
}
