/*
 * Holds the current page index and the cards grouped into pages, one list per page.
 */
package app.sync

data class Layout(
    val currentPage: Int,
    val pages: List<List<CardItemData>>
)
