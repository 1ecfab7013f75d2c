/*
 * BindSiteActivity hosts the site-binding pages in a navigation host with a bottom bar and a
 * control bar. onCreate reads the return-to-caller extra, picks the orientation and builds the
 * view binding by hand. It then wires up back handling, the announcement UI, the icon and
 * bottom-bar listeners, and the destination listener. navigateAfterSignIn decides where to go next
 * from BindingManager's binding count: step back, sign out to SignInActivity, finish, or open
 * MainActivity.
 */
package tw.zallevia.voler

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBindings
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.action.ActionClickListener
import app.announcement.AnnouncementUi
import app.book.CloudLibraryViewModel
import app.controller.ChangeNotifier
import app.controller.NavigationDestinationHandler
import app.core.FragmentSnackbarHost
import app.sync.BindingManager
import app.sync.RequestSigner
import app.transport.dispatch.ForwardingCallback
import ui.binding.ControlBarBinding

class BindSiteActivity : AppCompatActivity() {
    companion object {
        const val REQUEST_NONE = 0
        /**
         * newIntent writes this key and onCreate reads it. A launch without it counts as false, so
         * that screen opens MainActivity once a site is bound.
         */
        private const val EXTRA_RETURN_TO_CALLER = "returnToCaller"

        /** Opens site binding from another screen, which it returns to once a site is bound. */
        @JvmStatic
        fun newIntent(context: Context): Intent =
            Intent(context, BindSiteActivity::class.java).putExtra(EXTRA_RETURN_TO_CALLER, true)
    }

    /**
     * Set in onCreate. onSupportNavigateUp and navigateAfterSignIn throw if called before that.
     */
    internal lateinit var navController: NavController
    /**
     * Holds the views built in onCreate and stays null until then.
     */
    internal var binding: FragmentSnackbarHost? = null
    private val viewModel: CloudLibraryViewModel by viewModels()
    private var returnToCaller = false

    /**
     * Registered in onCreate with this activity as lifecycle owner, so the dispatcher only uses it
     * while the activity is started.
     */
    private val backCallback = ChangeNotifier(this, 0)

    /**
     * Pops the navigation back stack first and uses the default Up behaviour only when nothing is
     * popped.
     */
    override fun onSupportNavigateUp(): Boolean {
        return navController.navigateUp() || super.onSupportNavigateUp()
    }

    /** Leaves this activity, or its current page, depending on whether any site is bound. */
    fun navigateAfterSignIn() {
        // Loads the bindings before counting them, so the count reflects what is stored.
        BindingManager.ensureLoaded()
        if (BindingManager.getBindingCount() == 0) {
            // Nothing bound: step back from these pages, otherwise reset and return to sign-in.
            val controller = navController
            when (controller.currentDestination?.id) {
                R.id.fragment_settings_page -> controller.navigateUp()
                R.id.fragment_cloud_hosting_page -> controller.navigateUp()
                else -> {
                    // Signs out before opening sign-in, so the sign-in screen starts with no
                    // active session.
                    viewModel.repository.signOut()
                    startActivity(Intent(this, SignInActivity::class.java))
                }
            }
            return
        }

        // With at least one binding, a screen opened through newIntent is finished, returning to
        // its caller. Otherwise MainActivity is started.
        if (returnToCaller) {
            finish()
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be read before navigateAfterSignIn can be called, and defaults to false.
        returnToCaller = intent.getBooleanExtra(EXTRA_RETURN_TO_CALLER, false)
        // Orientation is set before any content is inflated.
        requestedOrientation =
            if (RequestSigner.prefersPortrait(this)) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_FULL_USER
            }
        val inflater = layoutInflater
        // Inflated with no parent. The root becomes the content view further down.
        val content = inflater.inflate(R.layout.activity_bind_site, null, false)
        // Each required child is looked up by id, and a missing one throws a NullPointerException
        // naming its resource.
        val binding =
            run {
                val bottomBar = ViewBindings.findChildViewById<BottomNavigationView>(content, R.id.bottom_nav)
                    ?: throw NullPointerException("Missing required view with ID: ${content.resources.getResourceName(R.id.bottom_nav)}")
                val controlBar = ViewBindings.findChildViewById<android.view.View>(content, R.id.control_bar)
                    ?.let { ControlBarBinding.bind(it) }
                    ?: throw NullPointerException("Missing required view with ID: ${content.resources.getResourceName(R.id.control_bar)}")
                val fragmentContainer = ViewBindings.findChildViewById<FragmentContainerView>(content, R.id.nav_host_container)
                    ?: throw NullPointerException("Missing required view with ID: ${content.resources.getResourceName(R.id.nav_host_container)}")
                FragmentSnackbarHost(
                    content as ConstraintLayout,
                    bottomBar,
                    controlBar,
                    fragmentContainer,
                )
            }.also { this.binding = it }
        setContentView(binding.root as ConstraintLayout)

        this.window.let {
            // Window setup receives the root view after it has been set as content.
            RequestSigner.setUpWindow(it, binding.root as ConstraintLayout)
        }

        // Retrieve and set up the embedded NavHostFragment
        val navHostFragment =
            this.supportFragmentManager
                .findFragmentById(R.id.nav_host_container) as NavHostFragment
        navController = navHostFragment.navController

        onBackPressedDispatcher.addCallback(this, backCallback)

        AnnouncementUi.attachToActivity(this)

        (binding.controlBar as ControlBarBinding).firstIcon.setOnClickListener(
            ActionClickListener(this, 3),
        )

        (binding.bottomNav as BottomNavigationView).setOnItemSelectedListener(
            ForwardingCallback(this, 4),
        )
        // Registered after navController is assigned and the other listeners are in place.
        this.navController.addOnDestinationChangedListener(NavigationDestinationHandler(this, 0))
    }
}
