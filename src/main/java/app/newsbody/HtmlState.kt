/*
 * Content state holding the body as one raw HTML string.
 */
package app.newsbody

/** HTML 模式的內容狀態。 */
data class HtmlState(
    val html: String,
) : ContentState() {
    override fun toString(): String = "Html(html=$html)"
}
