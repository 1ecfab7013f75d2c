package tw.zallevia.voler.enums

/**
 * Header button kinds mapped to integer types 0 to 2, with None as 0.
 */
enum class HeaderViewButton(val type: Int) {
    None(0),
    Share(1),
    Dropdown(2),
}
