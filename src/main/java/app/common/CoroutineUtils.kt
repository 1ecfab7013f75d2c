package app.common

import app.announcement.AnnouncementController

/** Access to the app-wide coroutine-driven controllers. */
object CoroutineUtils {
    /** The app-wide announcement controller. */
    @JvmStatic
    fun announcementController(): AnnouncementController = AnnouncementController.instance
}
