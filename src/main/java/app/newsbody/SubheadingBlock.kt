/*
 * Value block for a subheading with its text.
 */
package app.newsbody

data class SubheadingBlock(val text: String) : ContentBlock() {
    override fun toString(): String = "Subheading(text=$text)"
}
