package app.announcement

/**
 * Which of a site's announcements apply now: parsed from the profile's raw list, for the platform,
 * inside their time window, for the trigger, and not yet read.
 */
object AnnouncementFilter {
    /**
     * The active window is half-open: an entry shows from startAt up to but not including
     * endAt, both compared with nowMillis.
     */
    @JvmStatic
    fun parseActiveMessages(
        input: Any?,
        nowMillis: Double,
        platform: String,
    ): List<SiteAnnouncement> = (input as? List<*>).orEmpty().mapNotNull { raw ->
        val item = raw as? Map<*, *> ?: return@mapNotNull null
        // A malformed entry is dropped on its own rather than failing the whole list.
        val id = item["id"] as? String ?: return@mapNotNull null
        if (id.isEmpty()) return@mapNotNull null
        val title = item["title"] as? String ?: return@mapNotNull null
        val body = item["body"] as? String ?: return@mapNotNull null
        val levelKey = item["level"] as? String ?: return@mapNotNull null
        val level = AnnouncementLevel.entries.find { it.key == levelKey } ?: return@mapNotNull null
        // A missing trigger defaults to Use, but an unknown trigger key drops the entry.
        val trigger =
            (item["trigger"] as? String)?.let { key -> AnnouncementTrigger.entries.find { it.key == key } }
                ?: if (item["trigger"] == null) AnnouncementTrigger.Use else return@mapNotNull null
        val startAt = (item["startAt"] as? Number)?.toDouble() ?: return@mapNotNull null
        val endAt = (item["endAt"] as? Number)?.toDouble() ?: return@mapNotNull null
        // NaN, infinite, empty or reversed windows are rejected.
        if (!startAt.isFinite() || !endAt.isFinite() || startAt >= endAt) return@mapNotNull null
        // Non-string platform entries are ignored; a missing list drops the entry.
        val platforms =
            (item["platforms"] as? List<*>)?.filterIsInstance<String>() ?: return@mapNotNull null
        // confirmLabel is kept only on an Acknowledge level; linkUrl only with an https:// prefix
        // (other schemes are dropped).
        val confirmLabel =
            (item["confirmLabel"] as? String)?.takeIf {
                level == AnnouncementLevel.Acknowledge && it.isNotEmpty()
            }
        val linkUrl =
            (item["linkUrl"] as? String)?.takeIf {
                it.lowercase().startsWith("https://")
            }
        SiteAnnouncement(id, title, body, level, trigger, startAt, endAt, ArrayList(platforms), confirmLabel, linkUrl)
    }.filter { platform in it.platforms }.filter { nowMillis >= it.startAt && nowMillis < it.endAt }

    /**
     * Only entries active at nowMillis for the "android" platform count.
     */
    @JvmStatic
    fun hasBlockingMessage(message: Any?, nowMillis: Double): Boolean =
        parseActiveMessages(message, nowMillis, "android").any { it.level == AnnouncementLevel.Block }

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
        parseActiveMessages(siteData, nowMillis, platform)
            .filter { it.trigger == usage && "$siteId:${it.id}" !in readIds }
}
