/*
 * One facet bucket, pairing a value with its count.
 */
package tw.zallevia.voler.protocols

data class TclSearchPayloadFacetsBucketsItem(
    val value: String,
    val count: Int,
)
