/*
 * Loads one page of 30 choice books into the shared PageState, appends only unseen book IDs, then
 * stores the returned page numbers and posts a copy of the list to the view model's emptyLive.
 */
package app.book

import java.util.concurrent.CancellationException
import tw.zallevia.voler.models.BookGridItemModel
import tw.zallevia.voler.protocols.TclProtocolApi

class ChoiceBooksLoader(private val state: PageState, private val page: Int, private val vm: ExhibitionViewModel) {

    suspend fun load() {
        try {
            val res = TclProtocolApi.retrofitService.getChoiceBooks(state.index, 30, page)

            // This is an identity check, so a response for a state that was replaced while in
            // flight never touches the newer one.
            if (vm.pendingRequest !== state) return

            val payload = res.payload

            if (!res.success || payload == null) return

            @Suppress("UNCHECKED_CAST")
            val entries = state.items as ArrayList<BookGridItemModel>

            // Existing IDs {1,2} and a page of 2,2,3 add only 3, since add returns false for any
            // ID already in the set, including repeats within the page.
            val seen = entries.map { it.bookId }.toHashSet()

            for (book in payload.books) {
                if (seen.add(book.bookId)) {
                    entries.add(BookGridItemModel(book.bookId, book.title, book.coverImageUrl))
                }
            }

            state.start = payload.page
            state.count = payload.pages

            vm.emptyLive.value.postValue(entries.toList())
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // Ignore page failure
        } finally {
            state.complete = false
        }
    }
}
