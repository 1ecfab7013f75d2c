/*
 * One announcement's title and body, level, trigger, start and end times as doubles, platform
 * list, and optional label and link.
 */
package app.announcement

import java.util.ArrayList

data class SiteAnnouncement(
    val id: String,
    val title: String,
    val body: String,
    val level: AnnouncementLevel,
    val trigger: AnnouncementTrigger,
    val startAt: Double,
    val endAt: Double,
    val platforms: ArrayList<String>,
    val confirmLabel: String?,
    val linkUrl: String?,
) {
    val content: String get() = body
    val confirmationText: String? get() = confirmLabel
    val link: String? get() = linkUrl
}

typealias Announcement = SiteAnnouncement
