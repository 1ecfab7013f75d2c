/*
 * Turns a parsed native news body into Android views. createDocument walks the blocks in order and
 * builds one view per heading, subheading or button and one per paragraph of a text block. Each
 * view is added to a vertical column with side margins from the style's page padding and top and
 * bottom margins from spacingFor. Headings and text paragraphs both become NewsBodyParagraph
 * values, which createParagraph turns into a spanned TextView. createMessage builds a separate
 * centred message box.
 */
package app.newsbody

import android.content.Context
import android.graphics.Typeface
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.AlignmentSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.core2.ActionDispatcher
import app.epub.web.StateListener
import kotlin.math.roundToInt

/** Builds the views of a news body in [style] and [colors]; links go to [listener]. */
internal class NewsBodyRenderer(
    val context: Context,
    val style: NewsBodyStyle,
    val colors: NewsColors,
    @JvmField val listener: StateListener,
) {
    /**
     * Multiplies by the screen density and rounds. For example, 16 dp at density 2.625 gives 42
     * px.
     */
    fun dpToPx(dp: Float): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    /** A text view of [paragraph] with its runs' size, weight, strike and colour and its centred lines. */
    fun createParagraph(paragraph: NewsBodyParagraph): TextView {
        val text = SpannableString(paragraph.text)
        for (run in paragraph.runs) {
            // With dip set to true the run size is read in density-independent units, rounded to a
            // whole number, so 17.6 becomes 18.
            text.setSpan(AbsoluteSizeSpan(run.size.roundToInt(), true), run.start, run.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (run.bold) text.setSpan(StyleSpan(Typeface.BOLD), run.start, run.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (run.strike) text.setSpan(StrikethroughSpan(), run.start, run.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Each run carries its own colour span, so run colours take precedence over the view's
            // text colour set below.
            text.setSpan(ForegroundColorSpan(run.color), run.start, run.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        for (line in paragraph.lines) {
            if (line.centered) {
                // A SPAN_PARAGRAPH span must begin and end on paragraph boundaries, or setSpan
                // throws. The lines built in this class always cover the whole text, from 0 to its
                // length, so they meet that rule.
                text.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), line.start, line.end, Spanned.SPAN_PARAGRAPH)
            }
        }
        return TextView(context).apply {
            // This base size applies to any text not covered by a run, such as a list prefix.
            textSize = paragraph.size
            // The spacing is a multiplier with nothing added: 1.3 for headings and 1.5 for body
            // paragraphs.
            setLineSpacing(0f, paragraph.lineHeight)
            setTextColor(colors.text)
            setText(text)
        }
    }

    /** A column of the document's blocks, each with the style's spacing and side padding. */
    fun createDocument(document: NativeDocument): View {
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val side = dpToPx(style.pagePaddingX)
        for (block in document.blocks) {
            // The when is used as an expression, so it must cover every ContentBlock subtype; a
            // new subtype needs a branch here. The list number is the paragraph's position in its
            // block, so plain paragraphs advance it too: in a block of plain, item, item, the
            // items read 2. and 3.
            val views: List<View> = when (block) {
                is HeadingBlock -> listOf(heading(block.text, style.heading))
                is SubheadingBlock -> listOf(heading(block.text, style.subheading))
                is ParagraphBlock -> block.paragraphs.mapIndexed { i, p -> createParagraph(paragraph(p, i + 1)) }
                is ButtonBlock -> listOf(createButton(block.text, ActionDispatcher(3, this, block)))
            }
            // Both values are in dp and are converted to pixels below.
            val (above, below) = style.spacingFor(block)
            for (v in views) {
                // Buttons already carry LinearLayout params whose width follows buttonFillsWidth,
                // and those params are kept. All other views get full width and wrapped height.
                val params = (v.layoutParams as? LinearLayout.LayoutParams)
                    ?: LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Every view of one block gets the same margins, so each paragraph of a text block
                // is spaced as the whole block is.
                params.setMargins(side, dpToPx(above), side, dpToPx(below))
                column.addView(v, params)
            }
        }
        return column
    }

    /** A message with an optional action button labelled [label]. */
    fun createMessage(message: String, label: String?, action: () -> Any?): View {
        val box = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            // Only the top is padded, pushing the message 40 dp down.
            setPadding(0, dpToPx(40f), 0, 0)
        }
        box.addView(TextView(context).apply {
            text = message
            textSize = style.text
            setTextColor(colors.text)
            gravity = Gravity.CENTER
        })
        // Without a label the box shows the message alone.
        if (label != null) box.addView(createButton(label, action))
        return box
    }

    fun createButton(label: String, action: () -> Any?): Button = Button(context).apply {
        text = label
        textSize = style.text
        // Keeps the label's case as given instead of the platform's all-caps button style.
        isAllCaps = false
        setTextColor(colors.buttonText)
        setBackgroundColor(colors.accent)
        layoutParams = LinearLayout.LayoutParams(
            if (style.buttonFillsWidth) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The action's return value is ignored.
        setOnClickListener { action() }
    }

    /**
     * A heading is one non-centred line with a single bold run in the text colour over the whole
     * text.
     */
    private fun heading(text: String, size: Float): TextView = createParagraph(
        NewsBodyParagraph(text, size, 1.3f, listOf(NewsBodyStyledLine(0, text.length, false, 0f, null)),
            listOf(NewsBodyStyledRun(0, text.length, size, true, false, 0f, colors.text, null)), emptyList())
    )

    /** Joins a paragraph's runs into one text; a list item starts with its bullet or number. */
    private fun paragraph(p: BodyParagraph, number: Int): NewsBodyParagraph {
        // An ordered item with number 3 starts with "3. "; a bullet item starts with "• ".
        val prefix = when (p) {
            is ListItemParagraph -> if (p.kind == ListKind.ORDERED) "$number. " else "• "
            is PlainParagraph -> ""
        }
        // Run offsets are measured after the prefix. With prefix "2. " (3 characters) and run
        // "abc", the run spans 3 to 6. The prefix itself has no run, so it takes the view's base
        // size and colour.
        val text = StringBuilder(prefix)
        val runs = p.runs.map { run ->
            val start = text.length
            text.append(run.text)
            val size = when (run.size) {
                TextSize.SMALL -> style.small
                TextSize.NORMAL -> style.text
                TextSize.LARGE -> style.large
            }
            // colorFor falls back to the text colour for an unknown or unparseable colour name.
            NewsBodyStyledRun(start, text.length, size, run.bold, run.strike, 0f, colors.colorFor(run.color), null)
        }
        // Only plain paragraphs can be centred; list items never are.
        val centered = p is PlainParagraph && p.centered
        return NewsBodyParagraph(text.toString(), style.text, 1.5f,
            listOf(NewsBodyStyledLine(0, text.length, centered, 0f, null)), runs, emptyList())
    }
}
