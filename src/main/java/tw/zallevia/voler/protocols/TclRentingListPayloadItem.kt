package tw.zallevia.voler.protocols

/**
 * One rental of the renting list (and of the rental history); transType is a RentalTransType
 * code, timestamps are in seconds.
 */
data class TclRentingListPayloadItem(
    val seqNo: Long,
    val siteId: String,
    val bookId: String,
    val effectiveTimestamp: Long,
    val expiryTimestamp: Long,
    val creationTimestamp: Long,
    val title: String,
    val articleAuthor: String?,
    val pictureAuthor: String?,
    val translator: String?,
    val isOpenedBook: Boolean,
    val transType: String,
    val coverImageUrl: TclCoverImageUrl,
)
