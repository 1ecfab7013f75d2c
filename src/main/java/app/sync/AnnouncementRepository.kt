package app.sync

import app.announcement.AnnouncementController

/**
 * Where the announcements come from: the library profiles of chateaux-all. The first screen that
 * attaches the overlay loads them once; the controller then reads each site's profile.
 */
object AnnouncementRepository {
    /** Makes sure the profile store exists before the first fetch. */
    fun prepare() {
        ChateauxProfiles.lock.warmUp()
    }

    /** Refreshes the stored profiles, then has the controller re-read them; callback runs last. */
    fun fetch(callback: () -> Unit) {
        ChateauxProfiles.fetchProfiles {
            val controller = AnnouncementController.instance
            controller.loading = false
            controller.refresh()
            callback()
        }
    }
}
