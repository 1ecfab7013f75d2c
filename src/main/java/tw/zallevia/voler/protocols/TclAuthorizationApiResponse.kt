/*
 * Wraps an authorization call's result as a success flag, an optional payload and an optional
 * error.
 */
package tw.zallevia.voler.protocols

data class TclAuthorizationApiResponse(
    val success: Boolean,
    val payload: TclAuthorizationPayload?,
    val error: TclError?
)
