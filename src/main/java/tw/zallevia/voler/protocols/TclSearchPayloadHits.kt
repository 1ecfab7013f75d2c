/*
 * A list of hits alongside the found and start numbers.
 */
package tw.zallevia.voler.protocols

data class TclSearchPayloadHits(
    val hit: List<TclSearchPayloadHitItem>,
    val found: Int,
    val start: Int,
)
