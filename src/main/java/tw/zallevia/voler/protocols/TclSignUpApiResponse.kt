/*
 * Carries only a success flag and a nullable error, with no payload.
 */
package tw.zallevia.voler.protocols

data class TclSignUpApiResponse(
    val success: Boolean,
    val error: TclError?
)
