/*
 * The three strings are required; the rest are nullable, and only reloginAccountEditable defaults
 * to null when omitted.
 */
package tw.zallevia.voler.protocols

data class TclChateauxSignIn(
    val prompt: String,
    val accountIdPlaceHolder: String,
    val passwordPlaceHolder: String,
    val forgetPasswordUrl: String?,
    val additionMessageWhenSignInFailed: String?,
    val oauthEntryPoint: String?,
    val reloginAccountEditable: Boolean? = null
)
