package app.newsbody

/** Relative text size of a news body run. */
internal enum class TextSize { SMALL, NORMAL, LARGE }
