/*
 * Fetches the popular books for a project, book type and periodicity, and publishes them into a
 * PopularBooksViewModel as grid items made from each book's id, title and cover URL.
 */
package app.book

import tw.zallevia.voler.enums.BookType
import tw.zallevia.voler.enums.Periodicity
import tw.zallevia.voler.models.BookGridItemModel
import tw.zallevia.voler.protocols.TclProtocolApi

suspend fun fetchPopularBooks(
    projectId: String,
    bookType: BookType,
    periodicity: Periodicity,
    viewModel: PopularBooksViewModel
) {
    val response = TclProtocolApi.retrofitService.getPopular(projectId, bookType.value, periodicity.value)
    if (response.success && response.payload != null) {
        viewModel.booksLive.value = response.payload.books.map {
            BookGridItemModel(it.bookId, it.title, it.coverImageUrl) }
    } else {
        // A failed response, or one with no payload, publishes an empty list, so observers always
        // get a value.
        viewModel.booksLive.value = emptyList()
    }
    // The loading flag clears after both branches, but an exception from getPopular skips this
    // line.
    viewModel.loadingLive.value = false
}
