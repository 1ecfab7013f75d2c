/*
 * Wraps a validated font weight, orders weights numerically and names common values. SEMI_BOLD is
 * the same instance as W600, and ALL_WEIGHTS lists nine weights from 100 to 900 in ascending
 * order.
 */
package app.text

/** Font weight in the range 1..1000; instances with the same [weight] are equal. */
data class FontWeight(val weight: Int) : Comparable<FontWeight> {
    init {
        // An out-of-range value, such as 0 or 1001, throws IllegalArgumentException at
        // construction.
        require(weight in 1..1000) { "Font weight can be in range [1, 1000]. Current value: $weight" }
    }

    override fun compareTo(other: FontWeight): Int = weight.compareTo(other.weight)

    companion object {
        val W600 = FontWeight(600)
        val NORMAL = FontWeight(400)
        val MEDIUM = FontWeight(500)
        val SEMI_BOLD = W600
        val BOLD = FontWeight(700)
        val ALL_WEIGHTS: List<FontWeight> =
            listOf(
                FontWeight(100),
                FontWeight(200),
                FontWeight(300),
                NORMAL,
                MEDIUM,
                SEMI_BOLD,
                BOLD,
                FontWeight(800),
                FontWeight(900),
            )
    }
}
