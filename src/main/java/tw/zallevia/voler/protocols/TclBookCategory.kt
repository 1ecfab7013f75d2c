/*
 * Holds one book category record as four strings, none of them nullable.
 */
package tw.zallevia.voler.protocols

data class TclBookCategory(
    val id: String,
    val parent: String,
    val child: String,
    val type: String
)
