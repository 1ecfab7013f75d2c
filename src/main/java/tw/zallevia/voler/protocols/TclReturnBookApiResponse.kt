/*
 * Reply envelope for returning a book: just a success flag and an optional error.
 */
package tw.zallevia.voler.protocols

data class TclReturnBookApiResponse(
    val success: Boolean,
    val error: TclError?,
)
