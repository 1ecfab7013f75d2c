package app.announcement

/** Touched at start-up (LazyInit kind 14) so the announcement controller exists before any screen. */
object AnnouncementRegistry {
    val controller: AnnouncementController = AnnouncementController.instance
}
