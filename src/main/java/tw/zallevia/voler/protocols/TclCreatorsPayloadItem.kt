/*
 * Carries the mutable list of creator entries from a creators reply.
 */
package tw.zallevia.voler.protocols

data class TclCreatorsPayloadItem(
    val creators: MutableList<TclCreatorsItem>
)
