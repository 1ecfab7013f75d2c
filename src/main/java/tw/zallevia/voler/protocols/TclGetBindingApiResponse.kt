/*
 * Holds a binding lookup reply as a success flag, a non-null list of binding items and an optional
 * error.
 */
package tw.zallevia.voler.protocols

data class TclGetBindingApiResponse(
    val success: Boolean,
    val payload: List<TclBindingPayloadItem>,
    val error: TclError?
)
