package tw.zallevia.voler.enums

/**
 * Activity kinds with integer codes 1 through 5, in declaration order.
 */
enum class ActivityType(val code: Int) {
    Highlight(1),
    Note(2),
    Bookmark(3),
    Footprint(4),
    Erase(5),
}
