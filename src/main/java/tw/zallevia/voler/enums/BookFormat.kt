package tw.zallevia.voler.enums

/**
 * Plain enum of book formats with no code values, including an Undecided case.
 */
enum class BookFormat {
    Pdf,
    Epub,
    Undecided
}
