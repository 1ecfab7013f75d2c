@file:JvmName("AppUtilsKt")

package app.util4

import app.navigation.NavigationHelper
import app.newsbody.ButtonBlock
import app.newsbody.ContentBlock
import app.newsbody.HeadingBlock
import app.newsbody.ListKind
import app.newsbody.ListItemParagraph
import app.newsbody.NativeDocument
import app.newsbody.NewsBodyRun
import app.newsbody.ObjectShape
import app.newsbody.ParagraphBlock
import app.newsbody.PlainParagraph
import app.newsbody.SubheadingBlock
import app.newsbody.TextSize
import app.newsbody.BodyParagraph

// The news body's format check and parser (moved here from AppUtilsKt.kt, which stays out of the build).

/** Cleared when the dialog it was set for is dismissed (DismissListener). */
@Volatile
@JvmField
var enabled: Boolean = false

/**
 * value must be a map. Every required field must be present and pass its check, even when its
 * value is null. Any other field except "hints" must appear in validator.b and pass that check. An
 * unknown field fails the whole match.
 */
fun matchesValidator(value: Any?, validator: ObjectShape): Boolean {
    val map = value as? Map<*, *> ?: return false

    val required: Map<*, *> = validator.required

    for ((field, typeCheck) in required) {
        if (map.containsKey(field) && (typeCheck as (Any?) -> Any?).invoke(map[field]) as Boolean) {
            continue
        }
        return false
    }

    for ((field, fieldValue) in map) {
        if (field != "hints" && !required.containsKey(field)) {
            val typeCheck = validator.optional[field] as ((Any?) -> Any?)?
            if (typeCheck == null || !(typeCheck.invoke(fieldValue) as Boolean)) {
                return false
            }
        }
    }

    return true
}

val Any?.nonBlankString: String?
    get() {
        // The original string is returned untrimmed. Only a value that trims to empty, or a
        // non-String, gives null.
        val s = this as? String ?: return null
        if (s.trim().length == 0) {
            return null
        }
        return s
    }

fun parseRichContent(palette: Set<String>, body: Any?): NativeDocument? {
    val json = body as? Map<*, *> ?: return null

    val version = json["version"]

    // Only version 1 is accepted, whether it arrives as 1 or as 1.0. A missing or non-numeric
    // version returns null.
    if (version !is Number || version.toDouble() != 1.0) {
        return null
    }

    val blocksJson = json["blocks"] as? List<*> ?: return null

    val blocks = ArrayList<ContentBlock>()

    fun parseRuns(runsJson: List<*>): List<NewsBodyRun> {
        return runsJson.mapNotNull { runItem ->
            val run = runItem as? Map<*, *> ?: return@mapNotNull null

            val text = run["text"] as? String

            // Runs with missing or empty text are dropped. A paragraph left with no runs is
            // dropped too.
            if (text.isNullOrEmpty()) {
                return@mapNotNull null
            }

            val sup = run["sup"] == true

            // A color outside colors is ignored rather than rejected, and the run keeps its text.
            val color = (run["color"] as? String)?.takeIf { it in palette }

            val link = (run["link"] as? String)?.takeIf { NavigationHelper.isValid(it) }

            val bold = run["bold"] == true

            val strike = run["strike"] == true

            // Superscript runs always use NORMAL size, and their "size" field is ignored.
            val size =
                if (sup) {
                    TextSize.NORMAL
                } else {
                    when (run["size"]) {
                        "small" -> TextSize.SMALL
                        "large" -> TextSize.LARGE
                        else -> TextSize.NORMAL
                    }
                }

            NewsBodyRun(text, bold, strike, sup, color, size, link)
        }
    }

    for (blockJson in blocksJson) {
        val block = blockJson as? Map<*, *> ?: continue

        val parsed: ContentBlock? =
            when (block["type"]) {
                "heading" -> block["text"].nonBlankString?.let { HeadingBlock(it) }

                "subheading" -> block["text"].nonBlankString?.let { SubheadingBlock(it) }

                "button" -> {
                    val text = block["text"].nonBlankString
                    val url = block["url"] as? String
                    if (text != null && url != null && NavigationHelper.isValid(url)) {
                        ButtonBlock(text, url)
                    } else {
                        null
                    }
                }

                "text" -> {
                    val content = block["content"] as? List<*>
                    if (content == null) {
                        null
                    } else {
                        val paragraphs = content.mapNotNull { item ->
                            val paragraphJson = item as? Map<*, *> ?: return@mapNotNull null

                            val runsJson = paragraphJson["runs"] as? List<*> ?: return@mapNotNull null

                            val runs = parseRuns(runsJson)

                            if (runs.isEmpty()) {
                                return@mapNotNull null
                            }

                            val type = paragraphJson["type"]

                            val paragraph: BodyParagraph =
                                if (type == "listItem") {
                                    ListItemParagraph(
                                        if (paragraphJson["list"] == "ordered") ListKind.ORDERED else ListKind.BULLET,
                                        runs
                                    )
                                } else {
                                    // Centering applies only to paragraphs typed "paragraph".
                                    // Other non-list types are kept but never centered.
                                    PlainParagraph(runs, type == "paragraph" && paragraphJson["align"] == "center")
                                }

                            paragraph
                        }

                        if (paragraphs.isNotEmpty()) ParagraphBlock(paragraphs) else null
                    }
                }

                else -> null
            }

        if (parsed != null) {
            blocks.add(parsed)
        }
    }

    // Invalid blocks are skipped one by one. Only a document with no usable block yields null.
    return if (blocks.isNotEmpty()) {
        NativeDocument(blocks)
    } else {
        null
    }
}
