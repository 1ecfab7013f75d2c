package app.announcement

import android.content.SharedPreferences

/** The read announcements, stored as "siteId:announcementId" keys under tcl.announcement.read. */
class AnnouncementPrefs(private val prefs: SharedPreferences) {
    fun enabledSiteIds(): Set<String> = prefs.getStringSet("tcl.announcement.read", null)?.toHashSet() ?: hashSetOf()

    fun markRead(key: String) {
        prefs.edit().putStringSet("tcl.announcement.read", enabledSiteIds() + key).apply()
    }
}
