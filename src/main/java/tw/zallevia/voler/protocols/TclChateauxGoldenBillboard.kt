/*
 * Holds one message key with shortest, concise and complete versions of its text.
 */
package tw.zallevia.voler.protocols

data class TclChateauxGoldenBillboard(
    val messageKey: String,
    val shortestMessage: String,
    val conciseMessage: String,
    val completeMessage: String,
)
