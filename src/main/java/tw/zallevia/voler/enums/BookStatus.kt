package tw.zallevia.voler.enums

/**
 * Book states mapped to integer codes, from InCloud at 0 to Paused at 4.
 */
enum class BookStatus(val code: Int) {
    InCloud(0),
    Downloaded(1),
    Downloading(2),
    Processing(3),
    Paused(4),
}
