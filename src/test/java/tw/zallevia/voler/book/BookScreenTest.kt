package tw.zallevia.voler.book

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.TextView
import android.app.AlertDialog
import androidx.fragment.app.Fragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import tw.zallevia.voler.dev.NewProcessRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import app.ui.BookFragmentArgs
import stubserver.StubServer
import tw.zallevia.voler.MainActivity
import tw.zallevia.voler.R
import tw.zallevia.voler.dev.LaunchSession
import tw.zallevia.voler.fragments.BookFragment
import tw.zallevia.voler.protocols.TclProtocolApi

/**
 * Shared start for the book-screen tests: the app starts from its launcher against the stub
 * server, reader@example.org (bound to "north") lands on MainActivity, and a book is opened through
 * MainActivity's own NavController with the graph's id and BookFragmentArgs.
 */
@RunWith(NewProcessRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
abstract class BookScreenBase {
    lateinit var server: StubServer
    val session = LaunchSession()
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before fun start() {
        server = StubServer.start(0)
        TclProtocolApi.setLocalServerHost("127.0.0.1:${server.port}")
        TclProtocolApi.useLocalServer(true)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        session.launch()
        session.waitFor(1500)
        listOf("account local reader@example.org", "restart", "wait 3000").forEach { session.run(it) }
        // Library north's announcement comes up once on the main screen: the reader confirms it.
        val end = System.currentTimeMillis() + 5000
        while (!tw.zallevia.voler.bg.BgStart.tapCompose(main, "我知道了") && System.currentTimeMillis() < end) session.waitFor(100)
        println("[test] announcement " + (System.currentTimeMillis() < end))
    }

    @After fun stop() = server.stop()

    val main: MainActivity get() = LaunchSession::class.java.getDeclaredField("stack").let { it.isAccessible = true; it.get(session) as List<*> }
        .last().let { (it as org.robolectric.android.controller.ActivityController<*>).get() as MainActivity }

    val top: Fragment? get() = main.supportFragmentManager.findFragmentById(R.id.main_nav_host_container)!!
        .childFragmentManager.primaryNavigationFragment
    val book: BookFragment get() = top as BookFragment

    /** Opens a book as the app's lists do and waits for its details. */
    fun open(bookId: String) {
        main.getNavController().navigate(R.id.bookFragment, (BookFragmentArgs(bookId) as androidx.navigation.NavDirections).arguments)
        until { (top as? BookFragment)?.takeIf { it.bookId == bookId }?.viewModel?.detailLiveDataA?.value == false }
    }

    fun until(ms: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) session.waitFor(100)
        assertTrue("timed out", done())
    }

    fun tap(id: Int) { book.requireView().findViewById<android.view.View>(id)!!.performClick(); session.waitFor(300) }

    fun text(id: Int) = book.requireView().findViewById<TextView>(id)!!.text.toString()

    /** The library's sign-in panel that a borrow without a library session opens: the card's password, kept. */
    fun libraryPassword(password: String) {
        until { book.requireView().findViewById<android.view.View>(R.id.site_login_layout)!!.isShown }
        book.requireView().findViewById<android.widget.EditText>(R.id.site_password_input)!!.setText(password)
        book.requireView().findViewById<android.widget.CompoundButton>(R.id.keep_password_switch)!!.isChecked = true
        tap(R.id.site_login_submit_button)
    }

    /** The message of the next message dialog, after it came up; its button [which] is pressed when given. */
    fun dialog(which: Int? = null): String {
        until(20000) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { it.isShowing && !shadowOf(it).message.isNullOrEmpty() } == true }
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        val msg = shadowOf(d).message.toString()
        if (which != null) { d.getButton(which).performClick(); session.waitFor(300) } else d.dismiss()
        return msg
    }
}
