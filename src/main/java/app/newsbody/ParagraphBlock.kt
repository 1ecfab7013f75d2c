package app.newsbody

/** A text block of a native news body: its paragraphs and list items. */
internal data class ParagraphBlock(val paragraphs: List<BodyParagraph>) : ContentBlock()

internal sealed class BodyParagraph {
    abstract val runs: List<NewsBodyRun>
}

internal data class PlainParagraph(override val runs: List<NewsBodyRun>, val centered: Boolean) : BodyParagraph()

internal data class ListItemParagraph(val kind: ListKind, override val runs: List<NewsBodyRun>) : BodyParagraph()

internal enum class ListKind { ORDERED, BULLET }
