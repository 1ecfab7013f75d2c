/*
 * Draws a marker string, such as a list bullet or number, in the leading margin of a text span
 * while reserving a fixed indent for every line. The layout calls drawLeadingMargin once per line,
 * and drawing happens only on the line where the span begins.
 */
package app.newsbody

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

// Leading margin that draws a marker string on the first line of the span
class MarkerMarginSpan(
    val marker: String,
    val textSize: Float,
    val indent: Int,
    val gap: Float,
    val color: Int,
) : LeadingMarginSpan {
    override fun getLeadingMargin(first: Boolean): Int {
        return indent
    }

    override fun drawLeadingMargin(
        c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout?,
    ) {
        // The Paint belongs to the layout and is reused for the body text, so every style change
        // is undone after the marker is drawn.
        if (text is Spanned && start == text.getSpanStart(this)) {
            val savedSize = p.textSize
            val savedColor = p.color
            val savedAlign = p.textAlign
            val savedBold = p.isFakeBoldText
            val savedTypeface = p.typeface
            p.textSize = textSize
            p.color = color
            p.textAlign = Paint.Align.LEFT
            p.isFakeBoldText = false
            p.typeface = Typeface.DEFAULT
            val markerWidth = p.measureText(marker)
            // Left to right, the marker ends gap pixels before the indent: with x 0, indent 48,
            // gap 8 and width 12 it starts at 28. Right to left, x is the right edge and the
            // marker starts gap pixels past the margin's inner edge.
            val startX = if (dir >= 0) {
                x + indent - gap - markerWidth
            } else {
                x - indent + gap
            }
            c.drawText(marker, startX, baseline.toFloat(), p)
            p.textSize = savedSize
            p.color = savedColor
            p.textAlign = savedAlign
            p.isFakeBoldText = savedBold
            p.typeface = savedTypeface
        }
    }
}
