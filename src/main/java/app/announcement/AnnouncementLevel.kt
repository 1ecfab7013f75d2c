package app.announcement

/**
 * How an announcement closes: Info on confirm or dismiss, Acknowledge only on confirm (after
 * reading to the end), Block never. key is the profile's "level".
 */
enum class AnnouncementLevel(val key: String) {
    Info("info"),
    Acknowledge("acknowledge"),
    Block("block"),
}

/** When an announcement shows: Use when its site is used (the default), Launch when the app starts. */
enum class AnnouncementTrigger(val key: String) {
    Use("use"),
    Launch("launch"),
}

typealias UsageType = AnnouncementTrigger

enum class AnnouncementResponse {
    Confirmed,
    Dismissed,
}
