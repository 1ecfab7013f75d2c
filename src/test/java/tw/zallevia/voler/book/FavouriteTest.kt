package tw.zallevia.voler.book

import app.sync.ManagerProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import tw.zallevia.voler.R

/** Job 39: the book screen's favourite button adds and removes the book in the collection the app reads. */
class FavouriteTest : BookScreenBase() {
    private fun favourites() = runBlocking { ManagerProvider.queueStore.getCollection(20, 1)!!.books.map { it.bookId } }

    @Test fun addAndRemoveFavourite() {
        open("EB0001")
        tap(R.id.collect_button)
        until { text(R.id.collect_button_label) == "移除收藏" }
        assertEquals(listOf("EB0001"), favourites())
        tap(R.id.collect_button)
        until { text(R.id.collect_button_label) == "加入收藏" }
        assertEquals(emptyList<String>(), favourites())
    }
}
