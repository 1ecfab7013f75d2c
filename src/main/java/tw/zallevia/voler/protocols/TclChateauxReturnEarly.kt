/*
 * Pairs two required, immutable flags, enable and allowPointType, with no defaults.
 */
package tw.zallevia.voler.protocols

data class TclChateauxReturnEarly(
    val enable: Boolean,
    val allowPointType: Boolean
)
