package tw.zallevia.voler.protocols

/**
 * A page of the rental history (rental-history/android/{amount}/{page}).
 */
data class TclRentalHistoryApiResponse(
    val success: Boolean,
    val payload: TclRentalHistoryPayloadItem?,
    val error: TclError?,
)

data class TclRentalHistoryPayloadItem(
    val books: List<TclRentingListPayloadItem>,
    val total: Int,
    val records: Int,
    val pages: Int,
    val page: Int,
)
