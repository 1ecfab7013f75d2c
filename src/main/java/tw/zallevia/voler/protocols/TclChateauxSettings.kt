/*
 * Both fields are mutable vars; returnEarly is nullable while enableApplyingOnline is required.
 */
package tw.zallevia.voler.protocols

data class TclChateauxSettings(
    var returnEarly: TclChateauxReturnEarly?,
    var enableApplyingOnline: Boolean
)
