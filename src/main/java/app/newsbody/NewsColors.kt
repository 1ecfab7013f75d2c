package app.newsbody

import android.graphics.Color
import tw.zallevia.voler.protocols.TclNewsPalette

/** Colours of a news body from its palette, with plain defaults. */
class NewsColors(val palette: TclNewsPalette?) {
    val background = parse(palette?.page?.background) ?: Color.WHITE
    val text = parse(palette?.page?.text) ?: Color.BLACK
    val subjectColor = text
    val accent = parse(palette?.page?.accent) ?: Color.rgb(0x15, 0x65, 0xC0)
    val buttonText = parse(palette?.page?.buttonText) ?: Color.WHITE

    /** The palette colour named [name], or the text colour. */
    fun colorFor(name: String?): Int = parse(name?.let { palette?.colors?.get(it) }) ?: text

    private fun parse(s: String?): Int? = try { s?.let { Color.parseColor(it) } } catch (e: IllegalArgumentException) { null }
}
