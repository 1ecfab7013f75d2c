/*
 * Wraps one required, non-null list of strings, which may still be empty.
 */
package tw.zallevia.voler.protocols

data class TclChateauxSpecialControl(
    val disallow: List<String>
)
