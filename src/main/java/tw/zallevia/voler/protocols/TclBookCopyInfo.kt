/*
 * Wraps a single nullable message string as the book copy information.
 */
package tw.zallevia.voler.protocols

data class TclBookCopyInfo(
    val message: String?
)
