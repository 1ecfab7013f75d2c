package tw.zallevia.voler.models

/** A titled group of filter rows (category, type, layout, year). */
data class FacetGroup(
    val title: String,
    val items: List<app.ui.FilterOption>
)
