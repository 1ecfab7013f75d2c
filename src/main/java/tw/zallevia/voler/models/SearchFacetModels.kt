package tw.zallevia.voler.models

/** One row of the search filter dialog; key is "<facet code>:<value>". A year row opens its months. */
data class FacetOption(
    val key: String,
    val label: String,
    val year: String? = null,
    val expandable: Boolean = false
)

/** A titled group of filter rows (category, type, layout, year). */
data class FacetGroup(
    val title: String,
    val items: List<FacetOption>
)
