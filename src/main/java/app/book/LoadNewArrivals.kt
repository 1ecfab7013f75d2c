/*
 * Fetches new arrivals for a site type and book type, maps each item to a grid model with its id,
 * title and cover URL, and publishes the list. A failed response or a missing payload publishes an
 * empty list instead.
 */
package app.book

import tw.zallevia.voler.enums.BookType
import tw.zallevia.voler.models.BookGridItemModel
import tw.zallevia.voler.protocols.TclNewArrivalItem
import tw.zallevia.voler.protocols.TclNewArrivalPayloadItem
import tw.zallevia.voler.protocols.TclProtocolApi

suspend fun loadNewArrivals(siteType: String, bookType: BookType, viewModel: NewArrivalViewModel) {
    val response = TclProtocolApi.retrofitService.getNewArrival(siteType, bookType.value)
    if (response.success) {
        val payload: TclNewArrivalPayloadItem? = response.payload
        if (payload != null) {
            val books: List<TclNewArrivalItem> = payload.books
            val bookList = books.map { item -> BookGridItemModel(item.bookId, item.title, item.coverImageUrl) }
            viewModel.bookListLiveData.value = bookList
        } else {
            viewModel.bookListLiveData.value = emptyList()
        }
    } else {
        viewModel.bookListLiveData.value = emptyList()
    }
    // Cleared on every path that returns normally; an exception from the network call skips it.
    viewModel.loadingFlagLiveData.value = false
}
