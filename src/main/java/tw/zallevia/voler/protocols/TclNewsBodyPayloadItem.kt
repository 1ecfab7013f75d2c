/*
 * Wrapper pairing a response payload with a single news body item.
 */
package tw.zallevia.voler.protocols

data class TclNewsBodyPayloadItem(
    val news: TclNewsBodyItem,
)
