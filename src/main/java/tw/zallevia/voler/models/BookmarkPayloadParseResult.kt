package tw.zallevia.voler.models

/**
 * A never-null parse result: `chapter`/`section` default 0 and `chapterName` defaults "";
 * `anomaly` tells what, if anything, went wrong.
 */
data class BookmarkPayloadParseResult(
    val chapter: Int,
    val section: Int,
    val chapterName: String,
    val anomaly: BookmarkPayloadAnomaly?,
) {
    /**
     * Drops anomaly and keeps only the defaulted field values.
     */
    fun toPayloadModel(): BookmarkPayloadModel = BookmarkPayloadModel(chapter, section, chapterName)
}
