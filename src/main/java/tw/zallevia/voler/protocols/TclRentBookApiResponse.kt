/*
 * Rent-book reply envelope; payload and error must be passed explicitly, even as null.
 */
package tw.zallevia.voler.protocols

data class TclRentBookApiResponse(
    val success: Boolean,
    val payload: TclRentBookPayloadItem?,
    val error: TclError?
)
