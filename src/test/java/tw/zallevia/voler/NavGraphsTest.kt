/*
 * Inflates the signin, bindsite and main navigation graphs under Robolectric. It then checks the
 * start destinations, the presence of nodes and actions by numeric id, one action's target and one
 * destination's count of required arguments.
 */
package tw.zallevia.voler

import android.app.Application
import androidx.navigation.NavGraph
import androidx.navigation.NavInflater
import androidx.navigation.NavigatorProvider
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavDestination
import androidx.navigation.Navigator
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The three start graphs inflate, with the start destinations and the numeric ids the code uses. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NavGraphsTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Stands for FragmentNavigator: the graphs are read, no fragment is created. */
    @Navigator.Name("fragment")
    class Fragments : Navigator<NavDestination>() {
        override fun createDestination() = NavDestination(this)
    }

    /**
     * A fresh provider knows only the graph navigator and the "fragment" navigator declared above,
     * so inflation fails if a graph uses any other navigator name.
     */
    private fun inflate(graph: Int): NavGraph {
        val provider = NavigatorProvider()
        provider.addNavigator(NavGraphNavigator(provider))
        provider.addNavigator(Fragments())
        return NavInflater(context, provider).inflate(graph)
    }

    @Test
    fun graphs() {
        val signin = inflate(R.navigation.signin)
        // Ids are literal resource numbers, so this breaks whenever resource ids are renumbered.
        assertEquals(2131297169, signin.startDestinationId)
        assertNotNull(signin.findNode(2131297169)!!.getAction(2131296375))
        val bindsite = inflate(R.navigation.bindsite)
        assertNotNull(bindsite.findNode(2131297183))
        assertNotNull(bindsite.findNode(2131297380))
        val main = inflate(R.navigation.main)
        assertEquals(2131296829, main.startDestinationId)
        for (id in listOf(2131296307, 2131296484, 2131296706, 2131296459, 2131296460, 2131296527)) assertNotNull(main.findNode(id))
        assertEquals(R.id.introFragment, main.findNode(R.id.bookFragment)!!.getAction(2131296330)!!.destinationId)
        // Counts arguments that have no default and are not nullable; exactly three must be passed
        // to that destination.
        assertEquals(3, main.findNode(R.id.fragment_news_body)!!.arguments.count { !it.value.isDefaultValuePresent && !it.value.isNullable })
    }
}
