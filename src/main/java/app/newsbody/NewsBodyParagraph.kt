package app.newsbody

/** A paragraph ready to draw: its text, size (sp), line height and styled lines and runs. */
internal data class NewsBodyParagraph(
    val text: String,
    val size: Float,
    val lineHeight: Float,
    val lines: List<NewsBodyStyledLine>,
    val runs: List<NewsBodyStyledRun>,
    val markers: List<NewsBodyStyledMarker>,
)
