/*
 * MainActivity is the main screen. It builds a nav host and a bottom bar, wires up navigation,
 * back handling and the announcement UI, and launches a coroutine that collects activity state.
 * Each onStart either fetches and shows announcements or marks a fetch pending. It then starts a
 * Timer that runs PeriodicRefreshTask after 10 seconds and every 30 seconds after that; onStop
 * cancels it. dispatchKeyEvent absorbs one kind of IllegalStateException raised during key
 * dispatch and records it to Crashlytics instead of letting it crash the app.
 */
package tw.zallevia.voler

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBindings
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.announcement.AnnouncementUi
import app.common.CoroutineUtils
import app.controller.ChangeNotifier
import app.controller.collectActivityState
import app.controller.NavigationDestinationHandler
import app.controller.PeriodicRefreshTask
import app.sync.RequestSigner
import app.transport.dispatch.ForwardingCallback
import java.util.Timer
import kotlinx.coroutines.launch
import ui.binding.NavBarBinding

class MainActivity : AppCompatActivity() {
    companion object {
        const val REQUEST_NONE = 0
    }

    /**
     * Assigned in onCreate. getNavController and the key-event handler throw if used earlier.
     */
    private lateinit var navController: NavController

    /**
     * Reset to null in onDestroy, so anything reading it must handle null.
     */
    internal var binding: NavBarBinding? = null

    /**
     * A fresh timer exists only between onStart and onStop and is null otherwise.
     */
    private var timer: Timer? = null

    internal var isReturning = false

    /**
     * Registered in onCreate with this activity as lifecycle owner.
     */
    private val backCallback = ChangeNotifier(this, 1)

    /**
     * Swallows an IllegalStateException whose message contains "focus search returned",
     * recording it to Crashlytics together with the focused view and current destination.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        try {
            return super.dispatchKeyEvent(event)
        } catch (e: IllegalStateException) {
            // A null message also gives a non-true result, so it is rethrown like any other
            // message.
            if (e.message?.contains("focus search returned") != true) {
                throw e
            }

            val currentFocus = currentFocus
            // A focused view without an id skips the name lookup.
            val focusedId = currentFocus?.id?.takeIf { it != View.NO_ID }
            val focusedIdName = focusedId?.let {
                // An id with no resource entry name gives null, which is reported as "none".
                runCatching { resources.getResourceEntryName(it) }.getOrNull()
            }

            FirebaseCrashlytics.getInstance().apply {
                setCustomKey("error_type", "focus_search_on_enter_failed")
                setCustomKey("key_code", event.keyCode)
                setCustomKey(
                    "focused_view_class",
                    currentFocus?.javaClass?.name ?: "null",
                )
                setCustomKey(
                    "focused_view_id",
                    focusedIdName ?: "none",
                )
                setCustomKey(
                    "current_destination",
                    getNavController().currentDestination?.label?.toString() ?: "null",
                )
                recordException(e)
            }

            // Reports the event as handled, so the failed key press goes no further.
            return true
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        return getNavController().navigateUp() || super.onSupportNavigateUp()
    }

    /** Returns the NavController of the embedded NavHostFragment. */
    fun getNavController(): NavController = navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation =
            if (RequestSigner.prefersPortrait(this)) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_FULL_USER
            }
        val inflater = layoutInflater
        val content = inflater.inflate(R.layout.activity_main, null, false)
        val binding =
            run {
                // The result is not kept; the lookup only makes a missing container throw.
                ViewBindings.findChildViewById<FragmentContainerView>(content, R.id.main_nav_host_container)
                    ?: throw NullPointerException("Missing required view with ID: ${content.resources.getResourceName(R.id.main_nav_host_container)}")
                val bottomBar = ViewBindings.findChildViewById<BottomNavigationView>(content, R.id.main_bottom_nav)
                    ?: throw NullPointerException("Missing required view with ID: ${content.resources.getResourceName(R.id.main_bottom_nav)}")
                NavBarBinding(
                    content as ConstraintLayout,
                    bottomBar,
                )
            }.also { this.binding = it }
        setContentView(binding.rootLayout)

        this.window.let {
            RequestSigner.setUpWindow(it, binding.rootLayout)
        }

        // Retrieve and set up the embedded NavHostFragment
        val navHostFragment =
            this.supportFragmentManager
                .findFragmentById(R.id.main_nav_host_container) as NavHostFragment

        this.navController = navHostFragment.navController
        // Registered after navController is set, so the callback can navigate.
        onBackPressedDispatcher.addCallback(this@MainActivity, backCallback)

        AnnouncementUi.attachToActivity(this@MainActivity)

        binding.bottomBar.setOnItemSelectedListener(
            ForwardingCallback(this, 5),
        )
        this.getNavController()
            .addOnDestinationChangedListener(NavigationDestinationHandler(this, 1))

        // Collection runs in lifecycleScope and is cancelled when the activity is destroyed.
        lifecycleScope.launch { collectActivityState(this@MainActivity) }
    }

    override fun onDestroy() {
        super.onDestroy()
        this.binding = null
    }

    override fun onStart() {
        super.onStart()

        // Before the controller is initialized, this only flags a pending fetch. Otherwise it
        // fetches launch sites and shows the next announcement.
        val controller = CoroutineUtils.announcementController()
        if (!controller.initialized) {
            controller.pendingFetch = true
        } else {
            controller.fetchLaunchSites()
            controller.showNext()
        }

        Timer().let { newTimer ->
            timer = newTimer
            // First run 10000 ms after onStart, then every 30000 ms (30 * 1000L).
            newTimer.schedule(PeriodicRefreshTask(), 10000, 30 * 1000L)
        }
    }

    override fun onStop() {
        super.onStop()

        // A cancelled java.util.Timer cannot be rescheduled, so onStart creates a new one each
        // time.
        this.timer?.cancel()
        this.timer = null
    }
}
