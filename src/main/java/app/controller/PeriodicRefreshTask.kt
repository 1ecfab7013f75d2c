package app.controller

import app.announcement.AnnouncementController
import java.util.TimerTask

/** MainActivity's refresh while it is visible: reloads the announcements of the bound sites. */
class PeriodicRefreshTask : TimerTask() {
    override fun run() {
        AnnouncementController.instance.refresh()
    }
}
