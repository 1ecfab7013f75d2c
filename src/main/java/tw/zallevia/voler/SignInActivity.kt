/*
 * Hosts the sign-in flow in a single navigation host and shows a blocking notice when a session
 * has been revoked. onCreate sets the layout, takes the NavController and installs a back callback
 * that walks up the graph before it closes the activity. Each onResume checks
 * AppUtils.sessionRevokedMessage; if it is set and no notice is already up, a non-cancelable
 * dialog is shown. onDestroy dismisses that dialog. checkSignIn asks BindingManager to refresh and
 * passes each result to a new CallbackDispatcher built with this activity.
 */
package tw.zallevia.voler

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBindings
import app.announcement.AnnouncementUi
import app.collections.CallbackDispatcher
import app.sync.BindingManager
import app.sync.applyWindowInsets
import app.sync.isTablet
import app.util2.AppUtils
import ui.binding.FrameBinding

internal class SignInActivity : AppCompatActivity() {
    private lateinit var binding: FrameBinding
    private lateinit var navController: NavController
    private var loginDialog: AlertDialog? = null
    /**
     * Enabled from creation. navigateUp returns false at the start destination, and only then does
     * back close the activity.
     */
    private val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (navController.navigateUp()) {
                return
            }
            finish()
        }
    }


    override fun onSupportNavigateUp(): Boolean {
        return navController.navigateUp() || super.onSupportNavigateUp()
    }

    fun checkSignIn() {
        val bindingManager = BindingManager.getInstance()
        bindingManager.refreshBindings { CallbackDispatcher(bindingManager, this).invoke(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = if (isTablet(this)) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_FULL_USER

        val rootView = layoutInflater.inflate(R.layout.activity_single_navhost, null, false)

        // This is only an existence check. The host itself is found through the fragment manager
        // below.
        ViewBindings.findChildViewById<FragmentContainerView>(rootView, R.id.navHostFragment)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.navHostFragment)))


        this.binding = FrameBinding(rootView as FrameLayout)
        setContentView(rootView)

        applyWindowInsets(window, binding.rootFrame)

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        this.navController = navHostFragment.navController

        // Registered against this activity's lifecycle, so the callback is removed when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        AnnouncementUi.attachToActivity(this)
    }

    override fun onDestroy() {
        // Dismissing before destruction keeps the dialog window from outliving the activity.
        loginDialog?.dismiss()
        loginDialog = null
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later getIntent calls see the newest intent rather than
        // the one that started the activity.
        setIntent(intent)

    }

    override fun onResume() {
        super.onResume()
        // Stops a second dialog from stacking over one already on screen when the activity resumes
        // again.
        if (loginDialog?.isShowing == true) {
            return
        }

        // With no message set, the field becomes null and nothing is shown. The message is not
        // cleared here, so while it stays set, each later resume after a dismissal shows the
        // dialog again. Being non-cancelable, the dialog closes only through its button.
        loginDialog = AppUtils.sessionRevokedMessage?.let { message ->
            AlertDialog.Builder(this)
                .setTitle("需要重新登入")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(
                    "我知道了",
                    { dialog, _ ->
                        dialog.dismiss()
                    },
                ).create()
        }?.apply { show() }
    }
}
