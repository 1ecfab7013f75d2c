package tw.zallevia.voler.enums

/**
 * Periodicities matched against daily, weekly and monthly.
 */
enum class Periodicity(val value: String) {
    Daily("daily"),
    Weekly("weekly"),
    Monthly("monthly");

    companion object {
        /**
         * Null or unmatched values fall back to Weekly, so "yearly" gives Weekly.
         */
        fun fromValue(value: String?) = entries.firstOrNull { it.value == value } ?: Weekly
    }
}
