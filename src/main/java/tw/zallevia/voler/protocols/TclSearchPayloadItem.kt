/*
 * Groups a search result's hits and facets into one immutable value.
 */
package tw.zallevia.voler.protocols

data class TclSearchPayloadItem(
    val hits: TclSearchPayloadHits,
    val facets: TclSearchPayloadFacets
)
