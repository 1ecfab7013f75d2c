/*
 * One facet group, holding the list of its buckets.
 */
package tw.zallevia.voler.protocols

data class TclSearchPayloadFacetsItem(
    val buckets: List<TclSearchPayloadFacetsBucketsItem>,
)
