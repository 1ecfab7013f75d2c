package tw.zallevia.voler.protocols

/** One page of the rental history and the total number of rentals. */
data class TclRentalHistoryPayloadItem(
    val books: List<TclRentingListPayloadItem>,
    val total: Int,
)
