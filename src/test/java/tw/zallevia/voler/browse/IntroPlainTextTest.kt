/*
 * Adds an IntroFragment with an "intro" argument to a bare activity and checks that its intro text
 * view shows that same string, with the plain Application so the app's own start code does not
 * run.
 */
package tw.zallevia.voler.browse

import android.app.Application
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.IntroFragment

/** Job 43: the intro screen shows the text its argument carries (the plain-text screen: NewsInfoTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IntroPlainTextTest {
    /**
     * The activity is created and set up, and commitNow attaches the fragment so that its view
     * exists when show returns the same fragment.
     */
    private fun show(fragment: Fragment): Fragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    @Test
    fun intro() {
        val intro = show(IntroFragment().apply { arguments = bundleOf("intro" to "A book about cats") })
        assertEquals("A book about cats", intro.requireView().findViewById<TextView>(R.id.introText)!!.text.toString())
    }
}
