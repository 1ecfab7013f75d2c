/*
 * Record of one book's catalogue and lending details: title, contributors, identifiers, cover,
 * publisher and rental state.
 */
package tw.zallevia.voler.protocols

/**
 * copyInfo and tags are var, so reassigning them changes this data class's equals and hashCode
 * results; series and categories default to null.
 */
data class TclBookPayloadItem (
    val bookId: String,
    val bookTitle: String,
    val articleAuthor: String?,
    val pictureAuthor: String?,
    val translator: String?,
    val publishDate: String?,
    val isbn: String?,
    val eisbn: String?,
    val pageLayout: String?,
    val coverImageUrl: TclCoverImageUrl,
    val intro: String?,
    val toc: String?,
    val hasAudio: Boolean,
    val issn: String?,
    val languages: List<String>?,
    val publisherId: Int?,
    val publisher: String?,
    val rentable: Boolean,
    val collected: Boolean,
    val rentalExpirationTimestamp: Long,
    var copyInfo: TclBookCopyInfo?,
    var tags: List<TclBookTags>?,
    val series: String? = null,
    val categories: List<TclBookCategory>? = null
)
