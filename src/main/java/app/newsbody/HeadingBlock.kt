/*
 * Value block for a heading with its text.
 */
package app.newsbody

data class HeadingBlock(val text: String) : ContentBlock() {
    override fun toString(): String = "Heading(text=$text)"
}
