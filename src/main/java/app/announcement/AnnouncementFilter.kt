package app.announcement

import app.text.AppHelpers

/**
 * Which of a site's announcements apply now: parsed from the profile's raw list, for the platform,
 * inside their time window, for the trigger, and not yet read.
 */
object AnnouncementFilter {
    /** The announcements of siteId that show for usage now and are not among readIds. */
    @JvmStatic
    fun filter(
        siteData: Any?,
        siteId: String,
        usage: UsageType,
        readIds: Set<String>,
        nowMillis: Double,
        platform: String,
    ): List<SiteAnnouncement> =
        AppHelpers.parseActiveMessages(siteData, nowMillis, platform)
            .filter { it.trigger == usage && "$siteId:${it.id}" !in readIds }
}
