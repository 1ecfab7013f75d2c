package app.sync

/** One page of a page-image spread (see Layout.pages). */
data class CardItemData(val page: Int)
