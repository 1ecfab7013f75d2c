/*
 * Models one news body and turns it into a displayable ContentState. presentation first classifies
 * the raw body: an empty blocks list means no content, a body that passes a nested validator
 * schema is rendered natively, and anything else falls back. The schema is built from small
 * predicate factories on each call and depends on the palette's color names, which are also handed
 * to parseRichContent, so the palette decides both what validates and what gets parsed.
 */
package tw.zallevia.voler.protocols

import app.newsbody.ContentState
import app.newsbody.EmptyContent
import app.newsbody.HtmlState
import app.newsbody.NativeState
import app.newsbody.ObjectShape
import app.newsbody.PresentationKind
import app.util4.matchesValidator
import app.util4.parseRichContent

data class TclNewsBodyItem(
    val id: Int,
    val subject: String,
    val color: String? = null,
    val body: Any? = null, // Star Block JSON（object）
    val fallbackHtml: String? = null,
    val linkButton: TclNewsLinkButton? = null,
    val palette: TclNewsPalette? = null,
) {
    /**
     * Empty when there is no palette, so any run that carries a color then fails validation.
     */
    val paletteColorNames: Set<String>
        get() = palette?.colors?.keys ?: emptySet()

    fun presentation(): ContentState {
        val colorNames = paletteColorNames
        // 後端回 empty 時為 blocks: []，應直接顯示「無內容」骨架頁。
        val bodyMap = body as? Map<*, *>
        // A body that is not a map, or whose blocks is missing or not a list, gives null here,
        // which skips the NONE case and goes to validation.
        val blocks = bodyMap?.get("blocks") as? List<*>

        val kind = if (blocks != null && blocks.isEmpty()) {
            PresentationKind.NONE
        } else {
            // 驗證 body 是否符合可原生渲染的區塊結構
            fun eachOf(item: (Any?) -> Boolean): (Any?) -> Boolean = { value ->
                value is List<*> && value.all(item)
            }

            // Exact match only, for example list must be "bullet" or "ordered"; a non-string never
            // matches.
            fun oneOf(vararg values: String): (Any?) -> Boolean = { value -> value in values }

            // Picks the shape by the element's own type string; an unknown or missing type fails,
            // so one unrecognized block sends the whole body to FALLBACK. eachOf accepts an empty
            // list because all on an empty list is true, so only the top-level empty blocks is
            // treated as NONE.
            fun byType(shapes: Map<String, ObjectShape>): (Any?) -> Boolean = { value ->
                val shape = ((value as? Map<*, *>)?.get("type") as? String)?.let { type -> shapes[type] }
                shape != null && matchesValidator(value, shape)
            }

            val isString: (Any?) -> Boolean = { it is String }
            val isRunText: (Any?) -> Boolean = { it is String }
            // Blank or whitespace-only URLs are rejected.
            val isUrl: (Any?) -> Boolean = { it is String && it.isNotBlank() }
            // Color names must be keys of the palette, for example "red" fails when the palette
            // only defines "brand".
            val isPaletteColor: (Any?) -> Boolean = { it is String && it in colorNames }
            // Any Number passes, so 1.5 or -1 are accepted as levels.
            val isLevel: (Any?) -> Boolean = { it is Number }
            val isVersion: (Any?) -> Boolean = { it is Number }
            // color and url are optional: a null or absent value passes, but a present one must
            // satisfy its check.
            val isRun: (Any?) -> Boolean = { run ->
                run is Map<*, *> &&
                    isString(run["type"]) &&
                    isRunText(run["text"]) &&
                    (run["color"] == null || isPaletteColor(run["color"])) &&
                    (run["url"] == null || isUrl(run["url"]))
            }

            // Rebuilt on every call because isPaletteColor captures this item's colorNames. Worked
            // case: a text block whose paragraph run uses color "red" while the palette keys are
            // {"brand"} fails here and yields FALLBACK.
            val bodySchema = ObjectShape(
                mapOf(
                    "version" to isVersion,
                    "blocks" to eachOf(
                        byType(
                            mapOf(
                                "heading" to ObjectShape(
                                    mapOf(
                                        "type" to isString,
                                        "text" to isString,
                                    ),
                                ),
                                "subheading" to ObjectShape(
                                    mapOf(
                                        "type" to isString,
                                        "text" to isString,
                                    ),
                                ),
                                "text" to ObjectShape(
                                    mapOf(
                                        "type" to isString,
                                        "content" to eachOf(
                                            byType(
                                                mapOf(
                                                    "paragraph" to ObjectShape(
                                                        mapOf(
                                                            "type" to isString,
                                                            "runs" to eachOf(isRun),
                                                        ),
                                                        mapOf(
                                                            "align" to oneOf("center"),
                                                        ),
                                                    ),
                                                    "listItem" to ObjectShape(
                                                        mapOf(
                                                            "type" to isString,
                                                            "list" to oneOf("bullet", "ordered"),
                                                            "level" to isLevel,
                                                            "runs" to eachOf(isRun),
                                                        ),
                                                    ),
                                                ),
                                            ),
                                        ),
                                    ),
                                ),
                                "button" to ObjectShape(
                                    mapOf(
                                        "type" to isString,
                                        "text" to isString,
                                        "url" to isUrl,
                                    ),
                                ),
                            ),
                        ),
                    ),
                ),
            )

            if (matchesValidator(body, bodySchema)) PresentationKind.NATIVE else PresentationKind.FALLBACK
        }

        return when (kind) {
            PresentationKind.NONE -> EmptyContent

            // A body that validates but that parseRichContent cannot turn into a document still
            // ends as EmptyContent, not HTML.
            PresentationKind.NATIVE -> {
                parseRichContent(
                    palette = colorNames,
                    body = body,
                )
                    ?.let { document -> NativeState(document) }
                    ?: EmptyContent
            }

            // Non-blank fallbackHtml wins; otherwise the body is parsed natively anyway, and
            // EmptyContent is used only when both give nothing.
            PresentationKind.FALLBACK -> {
                fallbackHtml
                    ?.takeIf { html -> html.trim().isNotEmpty() }
                    ?.let { html -> HtmlState(html) }
                    ?: run {
                        parseRichContent(
                            palette = colorNames,
                            body = body,
                        )?.let { document ->
                            NativeState(document)
                        }
                    }
                    ?: EmptyContent
            }
        }
    }
}
