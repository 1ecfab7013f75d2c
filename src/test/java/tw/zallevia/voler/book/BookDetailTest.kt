package tw.zallevia.voler.book

import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Test
import tw.zallevia.voler.R

/** Job 37: a book opens from MainActivity's navigation with its details from book/android/{siteId}/{bookId}. */
class BookDetailTest : BookScreenBase() {
    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }
    private fun chips(id: Int) = nodes(((book.requireView().findViewById<android.view.ViewGroup>(id)!!.getChildAt(0)) as RootForTest).semanticsOwner.unmergedRootSemanticsNode)
        .filter { it.config.getOrNull(SemanticsProperties.Text) != null }

    /** The Compose node on the screen (overlays included) described as [description]. */
    private fun described(description: String): SemanticsNode? {
        fun views(v: android.view.View): List<android.view.View> = listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        return views(main.window.decorView).filterIsInstance<RootForTest>().flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
            .firstOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(description) == true }
    }

    private fun destination() = main.resources.getResourceEntryName(main.getNavController().currentDestination!!.id)

    @Test fun bookOpensWithItsDetails() {
        open("EB0001")
        assertEquals("港口的風", text(R.id.book_title_text))
        assertEquals("一個海港小城的四季。", text(R.id.intro_text))
        assertEquals("9780000000011", text(R.id.isbn_text))
        assertEquals("2024/05/01", text(R.id.publish_date_text))
        assertEquals("館藏 2 本，可借 2 本", text(R.id.copy_info_text))
        assertEquals(listOf("新書"), chips(R.id.book_tags_compose).map { it.config[SemanticsProperties.Text].joinToString() })
        val category = chips(R.id.book_compose_view).single()
        // The cover opens full screen over the page; its close button takes it away again.
        book.binding!!.bookCoverFrame!!.performClick()
        val close = "\u95dc\u9589"
        until { described(close) != null }
        // A tap on the picture zooms it 2.5x about that point, so it covers the black around it.
        val overlay = book.overlayView!!
        overlay.measure(android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY))
        overlay.layout(0, 0, 400, 800)
        fun black(): Int {
            val shot = android.graphics.Bitmap.createBitmap(overlay.width, overlay.height, android.graphics.Bitmap.Config.ARGB_8888)
            overlay.draw(android.graphics.Canvas(shot))
            return (0 until shot.height step 8).sumOf { y -> (0 until shot.width step 8).count { x -> shot.getPixel(x, y) == android.graphics.Color.BLACK } }
        }
        until { black() < overlay.width * overlay.height / 64 / 2 }
        val fitted = black()
        val at = android.os.SystemClock.uptimeMillis()
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
            overlay.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at + action * 50, action, overlay.width / 2f, overlay.height / 2f, 0))
        until { black() < fitted / 4 }
        var button = described(close)
        while (button!!.config.getOrNull(SemanticsActions.OnClick) == null) button = button.parent
        button.config[SemanticsActions.OnClick].action!!.invoke()
        session.waitFor(300)
        assertEquals(null, book.viewModel.coverLiveData.value)
        assertEquals(null, described(close))
        // Share sends the book's link through the system chooser.
        // (HeaderView's share icon is the close_volume view of the bar it binds.)
        fun all(v: android.view.View): List<android.view.View> = listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        all(book.requireView().findViewById(R.id.book_export_button)!!).single { it.id == R.id.close_volume && it.hasOnClickListeners() }.performClick()
        val chooser = org.robolectric.Shadows.shadowOf(main).nextStartedActivity
        assertEquals("https://www.reader.example/north/share/EB0001",
            chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!.getStringExtra(android.content.Intent.EXTRA_TEXT))
        tap(R.id.intro_layout)
        assertEquals("introFragment", destination())
        session.run("back")
        // The category chip opens that category's book list.
        nodes(category).firstNotNullOf { it.config.getOrNull(SemanticsActions.OnClick) }.action!!.invoke()
        session.waitFor(300)
        assertEquals("categoryBookFragment", destination())
        session.run("back")
        tap(R.id.publisher_text)
        assertEquals("bookPublisherFragment", destination())
        session.run("back")
        tap(R.id.series_text)
        assertEquals("bookSeriesFragment", destination())
    }
}
