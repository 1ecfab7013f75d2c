/*
 * Carries a single non-nullable string key as the key payload item.
 */
package tw.zallevia.voler.protocols

data class TclBookKeyPayloadItem(
    val key: String
)
