package tw.zallevia.voler.database

import app.apikey.BindingCredentialCipher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tw.zallevia.voler.database.activityLogs.ActivityLogs
import tw.zallevia.voler.database.binding.Binding
import tw.zallevia.voler.database.binding.BindingRepository
import tw.zallevia.voler.database.bookmarks.Bookmarks
import tw.zallevia.voler.database.bookshelf.Bookshelf
import tw.zallevia.voler.database.chateaux.Chateaux
import tw.zallevia.voler.database.footprints.Footprints
import tw.zallevia.voler.database.openbook.OpenBookPendingEvent
import tw.zallevia.voler.database.reading.Reading
import tw.zallevia.voler.enums.RentalTransType

/** Each database opened from its seed asset, written and read back through the app's DAOs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DatabasesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun chateauxDatabaseKeepsBinding() {
        val db = ChateauxDatabase.getDatabase(app)
        val repository = BindingRepository(db.bindingDao(), BindingCredentialCipher.cacheLazy.value)
        repository.add(Binding("acct", "site1", "City Library", "card-001", null, "tok", 100, 1, 10))
        val read = repository.getBySite("acct", "site1")
        assertNotNull(read)
        assertEquals("card-001", read!!.siteAccountId)
        assertEquals("City Library", read.siteName)
        assertEquals(listOf("site1"), repository.get("acct").map { it.siteId })
        assertNull(repository.getBySite("acct", "other"))

        db.chateauxDao().insertAll(listOf(Chateaux("site1", 1, 2, "City Library", "north", "{}", 10),
            Chateaux("site2", 0, 1, "Test Library", "south", "{}", 10)))
        assertEquals(listOf("site1"), db.chateauxDao().getRelease().map { it.id })
    }

    @Test
    fun mainDatabaseKeepsShelfBookmarkFootprintAndPendingEvent() {
        val db = MainDatabase.getDatabase(app)
        db.bookshelfDao().add(Bookshelf(7L, "site1", "book1", 1L, 2000L, 1L, null, "Title", "A", null, null,
            false, RentalTransType.values().first(), null, 50L))
        db.bookshelfDao().updateFromRentingList(7L, 3000L, true, 60L)
        val shelf = db.bookshelfDao().getByBookId("book1")!!
        assertEquals(3000L, shelf.expiryTimestamp)
        assertEquals(true, shelf.isOpenedBook)
        assertEquals(listOf(7L), db.bookshelfDao().getRecycled(61L).map { it.seqNo })

        db.bookmarksDao().add(Bookmarks("acct", "book1", "p12", 2, 3, "Chapter two", 500))
        assertEquals("Chapter two", db.bookmarksDao().getByChapter("acct", "book1", "p12")!!.chapterName)
        db.footprintsDao().add(Footprints("acct", "book1", "p12", 0.5f, 3, 500))
        assertEquals(0.5f, db.footprintsDao().getById("acct", "book1")!!.progress!!, 0f)

        val id = db.openBookPendingEventDao().insert(
            OpenBookPendingEvent(0, "acct", "site1", "card-001", "book1", 7L, 100L, 100L, 0, 200L, null, null))
        assertEquals("book1", db.openBookPendingEventDao().get(id)!!.bookId)
        assertEquals(1, db.openBookPendingEventDao().getDueEvents("acct", 300L).size)
    }

    @Test
    fun activityDatabaseKeepsReadingAndLogs() {
        val db = ActivityDatabase.getDatabase(app)
        db.readingDao().add(Reading(7L, 1000L, 1060L, 60))
        assertEquals(60, db.readingDao().get(7L, 1000L)!!.countSeconds)
        db.activityLogsDao().add(ActivityLogs("acct", "book1", 1000L, 1, "p12", "{}"))
        assertEquals(listOf("p12"), db.activityLogsDao().getAllByAccount("acct").map { it.key })
    }
}
