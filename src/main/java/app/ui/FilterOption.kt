/*
 * Value type for one filter choice, either a plain labeled option or a year option, with equals
 * and hashCode over all four fields so equal options collapse in sets and map keys.
 */
package app.ui

class FilterOption(
    val id: String,
    val label: String,
    val year: String?,
    val isYear: Boolean
) {
    /**
     * Builds a non-year option with a null year.
     */
    constructor(id: String, label: String) : this(id, label, null, false)
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FilterOption) return false
        val w = other
        return id == w.id &&
            label == w.label &&
            isYear == w.isYear &&
            year == w.year
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + isYear.hashCode()
        // A null year hashes as 0, consistent with equals treating two null years as equal.
        result = 31 * result + (year?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "FilterOption(id=$id, label=$label, isYear=$isYear, year=$year)"
}
