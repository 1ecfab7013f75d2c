/*
 * Groups a search payload's facet results by field; each of the six groups defaults to null when
 * not supplied.
 */
package tw.zallevia.voler.protocols

data class TclSearchPayloadFacets(
    val categories: TclSearchPayloadFacetsItem? = null,
    val layout: TclSearchPayloadFacetsItem? = null,
    val media: TclSearchPayloadFacetsItem? = null,
    val type: TclSearchPayloadFacetsItem? = null,
    val year: TclSearchPayloadFacetsItem? = null,
    val year_month: TclSearchPayloadFacetsItem? = null,
)
