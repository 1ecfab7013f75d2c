package tw.zallevia.voler.enums

/**
 * Page layouts matched against the strings prePaginated and reflowable.
 */
enum class PageLayout(val value: String) {
    PrePaginated("prePaginated"),
    Reflowable("reflowable");

    companion object {
        /**
         * Null or unknown values, and matching is case-sensitive, default to PrePaginated.
         */
        fun fromValue(value: String?) = entries.firstOrNull { it.value == value } ?: PrePaginated
    }
}
