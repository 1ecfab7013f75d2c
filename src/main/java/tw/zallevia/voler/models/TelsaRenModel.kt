package tw.zallevia.voler.models

import tw.zallevia.voler.enums.BookFormat
import tw.zallevia.voler.enums.PageDirection

/**
 * `files` maps a format name to that file's byte size.
 */
data class TelsaRenModel(
    var bookId: String,
    var title: String,
    var format: BookFormat,
    var pageDirection: PageDirection,
    var pageCount: Int,
    var files: Map<String, Long>,
    var fileSize: Long,
    var toc: List<Map<String, Any?>>,
    var audios: List<AudioModel>,
    var downloadUrl: String?,
)
