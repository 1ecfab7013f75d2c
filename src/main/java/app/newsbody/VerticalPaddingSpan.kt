/*
 * Sets each line's height to a fixed size and optionally pads below the span's final line.
 */
package app.newsbody

import android.graphics.Paint
import android.text.Spanned
import android.text.style.LineHeightSpan

// Centers text within a fixed line height and adds extra padding below the span's last line
class VerticalPaddingSpan(val height: Int, val bottomPadding: Int) : LineHeightSpan {
    override fun chooseHeight(
        text: CharSequence,
        start: Int,
        end: Int,
        spanstartv: Int,
        v: Int,
        fm: Paint.FontMetricsInt,
    ) {
        val fontHeight = fm.descent - fm.ascent
        val difference = height - fontHeight
        // When the height is odd, the extra pixel goes below the text: height 30 with a 23-pixel
        // font adds 3 above and 4 below. A font taller than the height shrinks the line.
        val half = difference / 2
        fm.ascent -= half
        fm.descent += difference - half
        fm.top = fm.ascent
        fm.bottom = fm.descent
        // Only the line ending at the span's end gets the padding.
        if (bottomPadding > 0 && text is Spanned && end == text.getSpanEnd(this)) {
            fm.descent += bottomPadding
            fm.bottom += bottomPadding
        }
    }
}
