/*
 * Pairs a site id with one of its announcements and derives a string key, which queued entries are
 * matched by.
 */
package app.announcement

/** An announcement queued for a site. */
data class SiteAnnouncementKey(
    val siteId: String,
    val announcement: SiteAnnouncement,
) {
    /** Identifier of the form "siteId:announcementId". */
    fun key(): String = "$siteId:${announcement.id}"

    override fun toString(): String = "Entry(siteId=$siteId, announcement=$announcement)"
}
