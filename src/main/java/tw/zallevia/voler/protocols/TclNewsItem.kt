/*
 * One news list entry with content type, content string and optional body flag.
 */
package tw.zallevia.voler.protocols

data class TclNewsItem(
    val id: Int,
    val subject: String,
    val color: String?,
    val contentType: String,
    val content: String,
    val hasBody: Boolean? = null,
)
