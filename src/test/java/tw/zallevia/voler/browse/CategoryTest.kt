/*
 * Starts a stub server on a free port, points the protocol layer at it, fakes a Wi-Fi connection
 * and saves "north" as the last site. It then hosts a CategoryFragment for books in a bare
 * activity. The test drains the main looper until the fragment's expandable list has an adapter.
 * It checks that the adapter has two groups and checks the names of the first group's children.
 */
package tw.zallevia.voler.browse

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.ExpandableListView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.CategoryFragment
import tw.zallevia.voler.protocols.TclProtocolApi

/** Job 30: the app (its Application, pointed at the stub server) lists the last site's book categories. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
class CategoryTest {
    @Test
    fun listsBookCategoriesOfTheLastSite() {
        // Port 0 lets the server take any free port, and the host set on the next line reads that
        // port back from server.port.
        val server = stubserver.StubServer.start(0)
        TclProtocolApi.setLocalServerHost("127.0.0.1:${server.port}")
        TclProtocolApi.useLocalServer(true)
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Gives the active network capabilities with the Wi-Fi transport, so any code that reads
        // the connectivity service sees a Wi-Fi connection.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // commit() writes synchronously, so the last site is stored before the fragment is added.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("last_site_id", "north").commit()

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = CategoryFragment().apply { arguments = bundleOf("type" to "book") }
        // commitNow runs the transaction at once, so the fragment's view exists when requireView
        // is called on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<ExpandableListView>(R.id.category_list)!!
        // The adapter appears only after loading finishes. Each round sleeps 100 ms and then runs
        // the main looper's queued tasks, for at most 20 seconds, after which the !! below throws.
        val deadline = System.currentTimeMillis() + 20000
        while (list.expandableListAdapter == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            ShadowLooper.idleMainLooper()
        }
        val adapter = list.expandableListAdapter!!
        assertEquals(2, adapter.groupCount)
        // Each child's name is read by building its view with no view to reuse and reading the
        // text of its name field.
        assertEquals(listOf("小說", "詩"), (0 until adapter.getChildrenCount(0)).map {
            adapter.getChildView(0, it, false, null, list).findViewById<android.widget.TextView>(R.id.name)!!.text.toString()
        })
        server.stop()
    }
}
