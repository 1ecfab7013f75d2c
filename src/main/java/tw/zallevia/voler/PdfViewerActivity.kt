/*
 * Hosts the PDF reader. It inflates a layout with a navigation host and a bottom bar, connects the
 * bar to the NavController, and turns volume and page keys into page turns. Bar selections open
 * destinations with arguments from createArguments, which reads the book id from the launching
 * intent and the page number from the currentPage field. onKeyDown reaches the viewer through two
 * levels of fragment managers and only turns pages when volumeKeyPaging equals R.id.any_pages.
 * lastNavigationDestinationId survives recreation: onSaveInstanceState writes it and onCreate
 * reads it back.
 */
package tw.zallevia.voler

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBindings
import app.controller.NavDestinationChangeListener
import app.sync.applyWindowInsets
import app.sync.isTablet
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import tw.zallevia.voler.enums.PageDirection
import tw.zallevia.voler.fragments.PdfViewerFragment
import ui.binding.NavBarBinding

internal class PdfViewerActivity : AppCompatActivity() {
    lateinit var binding: NavBarBinding
    // Id of the current navigation destination; paging keys only act on the PDF page
    var volumeKeyPaging = 0
    /**
     * Page number handed to each destination reached from the bar, both as an Int and, as text, in
     * currentChapterHref. It starts at 0.
     */
    var currentPage = 0;


    lateinit var navController: NavController
    /**
     * Defaults to the library destination until a saved state bundle supplies another id.
     */
    var  lastNavigationDestinationId = R.id.libraryFragment

    override fun onSupportNavigateUp(): Boolean {
        return navController.navigateUp() || super.onSupportNavigateUp()
    }

    /**
     * Builds the arguments for each destination reached from the bottom bar. The !! throws if the
     * launching intent has no "id" string extra. With currentPage 12 the bundle holds the book id,
     * epub false, currentChapterHref "12" and currentPage 12.
     */
    fun createArguments(): Bundle {
        val id = intent.extras?.getString("id")!!
        val currentChapterHref = currentPage.toString()
        // This local shadows the field with the same value, so both page entries carry one number.
        val currentPage = currentPage
        return bundleOf(
            "bookId" to id,
            "epub" to false,
            "currentChapterHref" to currentChapterHref,
            "currentPage" to currentPage,
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tablets are locked to portrait. Other devices rotate as far as the user's rotation
        // setting allows.
        requestedOrientation = if (isTablet(this)) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_FULL_USER

        // Only a recreated activity gets a bundle. If the key is missing from it, the library
        // destination is used.
        if (savedInstanceState != null) {
            lastNavigationDestinationId = savedInstanceState.
            getInt("lastNavigationDestinationId", R.id.libraryFragment)
        }

        val rootView = layoutInflater.inflate(R.layout.activity_with_navbar, null, false)

        // Checks that the navigation container exists and fails early with its resource name. The
        // result is not kept, because the host fragment is looked up by id further down.
        ViewBindings.findChildViewById<FragmentContainerView>(rootView, R.id.pdfNavHostFragment)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.pdfNavHostFragment)))

        val bottomBar = ViewBindings.findChildViewById<BottomNavigationView>(rootView, R.id.bottomBar)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.bottomBar)))


        // The cast throws if the root of the inflated layout is not a ConstraintLayout.
        this.binding = NavBarBinding(rootView as ConstraintLayout, bottomBar)
        setContentView(rootView)



        applyWindowInsets(window, binding.rootLayout)

        // The host is looked up only after setContentView. The cast fails if another kind of
        // fragment sits in that container.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.pdfNavHostFragment) as NavHostFragment
        this.navController = navHostFragment.navController


        this.navController.addOnDestinationChangedListener(NavDestinationChangeListener(this, 0))


        // Menu item ids double as destination ids. Returning true marks the item selected. The
        // destination listener selects the item of the panel it has just reached, which
        // navigates nowhere. The bar shows only on a panel, which is popped first (as the EPUB
        // reader's NavigationMenuListener does), so each panel sits right above the page that its
        // rows return to.
        val listener = NavigationBarView.OnItemSelectedListener { item ->
            if (navController.currentDestination?.id != item.itemId) {
                navController.popBackStack()
                navController.navigate(item.itemId, createArguments())
            }
            true
        }


        binding.bottomBar.setOnItemSelectedListener(listener)

        this.navController.addOnDestinationChangedListener(NavDestinationChangeListener(this, 1))

        // The read-now entry is hidden from the bar, so it cannot be picked from this screen.
        binding.bottomBar.menu.findItem(R.id.readNowFragment).setVisible(false)

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (volumeKeyPaging == R.id.any_pages) {
            when (keyCode) {
                // Volume-up shares this branch with page-down. In a right-to-left book it goes
                // forward (nextPage); in a left-to-right book it goes back (previousPage).
                KeyEvent.KEYCODE_VOLUME_UP, 93 /* page-down */ -> {
                    // The activity's first fragment is the navigation host, and its first child is
                    // the current page. The cast throws if that child is not a PdfViewerFragment.
                    val activeFragment = supportFragmentManager.fragments.first().childFragmentManager.fragments.first() as PdfViewerFragment
                    // While audio plays, the key is reported as unhandled and no page turns.
                    if (activeFragment.viewModel.isAudioPlaying.value == true) {
                        return false
                    }

                    // If the direction matches neither branch, control falls through to
                    // super.onKeyDown.
                    when (activeFragment.viewModel.pageDirection) {
                        PageDirection.RightToLeft -> {
                            activeFragment.viewModel.nextPage()
                            return true
                        }
                        PageDirection.LeftToRight -> {
                            activeFragment.viewModel.previousPage()
                            return true
                        }
                    }
                }

                // This mirrors the branch above: volume-down or page-up goes back in a
                // right-to-left book and forward in a left-to-right one.
                KeyEvent.KEYCODE_VOLUME_DOWN, 92 /* page-up */ -> {
                    val activeFragment = supportFragmentManager.fragments.first().childFragmentManager.fragments.first() as PdfViewerFragment

                    if (activeFragment.viewModel.isAudioPlaying.value == true) {
                        return false
                    }

                    when (activeFragment.viewModel.pageDirection) {
                        PageDirection.RightToLeft -> {
                            activeFragment.viewModel.previousPage()
                            return true
                        }
                        PageDirection.LeftToRight -> {
                            activeFragment.viewModel.nextPage()
                            return true
                        }
                    }
                }

            }
        }
        // Keys pressed outside paging mode, or keys not listed above, get the default handling.
        return super.onKeyDown(keyCode, event)
    }



    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("lastNavigationDestinationId", lastNavigationDestinationId);
    }

}
