package tw.zallevia.voler.protocols

/**
 * One book on the renting list (renting-list/android), also the row type of the rental history.
 */
data class TclRentingListPayloadItem(
    val seqNo: Int,
    val siteId: String,
    val bookId: String,
    val title: String,
    val articleAuthor: String?,
    val pictureAuthor: String?,
    val translator: String?,
    val coverImageUrl: TclCoverImageUrl,
    val effectiveTimestamp: Int,
    val expiryTimestamp: Int,
    val creationTimestamp: Long,
    val isOpenedBook: Boolean,
    val transType: String,
)
