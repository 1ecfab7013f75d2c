package tw.zallevia.voler.enums

/**
 * Regions, each stored as a one-letter code, with Other using X.
 */
enum class Region(val code: String) {
    Northern("N"),
    Central("C"),
    Southern("S"),
    Eastern("E"),
    Outlying("O"),
    Other("X"),
}
