/*
 * Bundles a profile's configuration parts into one immutable value; announcements and session are
 * untyped, and both default to null, so callers may omit them.
 */
package tw.zallevia.voler.protocols

data class TclChateauxProfile(
    val applyingOnlineUrl: String?,
    val settings: TclChateauxSettings,
    val goldenBillboard: TclChateauxGoldenBillboard?,
    val signIn: TclChateauxSignIn,
    val borrowing: TclChateauxBorrowing,
    val specialControl: TclChateauxSpecialControl?,
    val functions: List<TclChateauxFunction>?,
    val announcements: Any? = null,
    val session: Any? = null
)
