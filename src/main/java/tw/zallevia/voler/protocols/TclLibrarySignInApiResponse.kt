/*
 * Holds a library sign-in reply as a success flag, an optional account-and-token payload and an
 * optional error.
 */
package tw.zallevia.voler.protocols

data class TclLibrarySignInApiResponse(
    val success: Boolean,
    val payload: TclLibrarySignInPayload?,
    val error: TclError?
)
