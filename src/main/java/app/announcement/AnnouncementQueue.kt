/*
 * Holds queued site announcements and at most one pending entry. Resolving the pending entry with
 * a user response clears it, may drop confirmed blocking entries by key, and reports whether that
 * response closes it.
 */
package app.announcement

import kotlin.NoWhenBranchMatchedException

class AnnouncementQueue {
    var pending: SiteAnnouncementKey? = null
    val entries = ArrayList<SiteAnnouncementKey>()

    /**
     * Clears the pending entry and tells whether [response] closes it for the entry's level.
     * A confirmed blocking announcement is also dropped from [entries].
     */
    fun resolvePending(response: AnnouncementResponse): Boolean {
        // With no pending entry, nothing changes and the result is false.
        val entry = pending ?: return false
        pending = null
        val announcement = entry.announcement
        if (announcement.level == AnnouncementLevel.Block && response == AnnouncementResponse.Confirmed) {
            // Matches on the combined key, so every queued copy of the same site and announcement
            // is removed.
            entries.removeAll { it.key() == entry.key() }
        }
        // Levels by declaration order: the first closes on confirm or dismiss,
        // the second only on confirm, the third never.
        return when (announcement.level.ordinal) {
            0 -> response == AnnouncementResponse.Confirmed || response == AnnouncementResponse.Dismissed
            1 -> response == AnnouncementResponse.Confirmed
            2 -> false
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
