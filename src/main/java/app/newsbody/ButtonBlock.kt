/*
 * Value block for a button, holding its label text and a URL.
 */
package app.newsbody

data class ButtonBlock(val text: String, val url: String) : ContentBlock() {
    override fun toString(): String = "Button(text=$text, url=$url)"
}
