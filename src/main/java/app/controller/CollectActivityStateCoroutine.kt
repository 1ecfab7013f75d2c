package app.controller

import app.announcement.AnnouncementController
import app.epub.web.FlowForwarder
import tw.zallevia.voler.MainActivity

/**
 * Collects [AnnouncementController.pageFlow] for as long as the calling coroutine lives,
 * handing each emission to a [FlowForwarder] bound to [activity].
 */
internal suspend fun collectActivityState(activity: MainActivity) {
    // collect suspends until the flow completes or the caller is cancelled.
    val forwarder = FlowForwarder(activity, 2)
    AnnouncementController.pageFlow.collect(forwarder)
}
