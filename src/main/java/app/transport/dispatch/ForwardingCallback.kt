package app.transport.dispatch

import android.view.MenuItem
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.book.BookshelfViewModel
import app.function.UnaryFunction
import tw.zallevia.voler.fragments.BookshelfFragment
import io.reactivex.functions.Consumer
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import com.google.android.material.navigation.NavigationBarView
import tw.zallevia.voler.BindSiteActivity
import tw.zallevia.voler.MainActivity

/**
 * Forwards a callback to its [target], selected by [kind]:
 *   4 — BindSiteActivity bottom navigation: the item id is the destination id of the bind-site graph.
 *   5 — MainActivity bottom navigation: each tab opens its top-level destination, unless the
 *       selection was made by NavigationDestinationHandler while following the destination.
 */
class ForwardingCallback(
    private val target: Any,
    private val kind: Int,
) : NavigationBarView.OnItemSelectedListener, Consumer<Any?>, SwipeRefreshLayout.OnRefreshListener {

    /** 28 — the bookshelf's pull to refresh: the shelf is reloaded and the spinner stopped. */
    override fun onRefresh() {
        val fragment = target as BookshelfFragment
        BookshelfViewModel.reloadBookshelf(fragment.viewModel)
        fragment.binding!!.swipeRefresh.isRefreshing = false
    }

    /**
     *   7 — a book download's progress, passed to its CallbackDispatcher.
     *   8 — a book download's error, passed to its ActionDispatcher.
     */
    override fun accept(value: Any?) {
        when (kind) {
            7 -> (target as (Any?) -> Any?).invoke(value)
            else -> (target as UnaryFunction).invoke(value)
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (kind) {
            4 -> {
                val activity = target as BindSiteActivity
                return navigateTo(activity.navController, item.itemId)
            }

            else -> {
                val activity = target as MainActivity
                // The bar follows the destination; that selection must not navigate again.
                if (activity.isReturning) return true
                val destination = when (item.itemId) {
                    2131297257 -> 2131296829 // library
                    2131297256 -> 2131296706 // exhibition
                    2131297255 -> 2131296484 // bookshelf
                    2131297253 -> 2131296307 // account
                    else -> return false
                }
                return navigateTo(activity.getNavController(), destination)
            }
        }
    }

    /** Opens a top-level destination once: a tab tapped again stays where it is. */
    private fun navigateTo(controller: NavController, destination: Int): Boolean {
        if (controller.currentDestination?.id == destination) return true
        val options = NavOptions.Builder()
            .setLaunchSingleTop(true)
            .setPopUpTo(controller.graph.startDestinationId, false)
            .build()
        return try {
            controller.navigate(destination, null, options)
            true
        } catch (e: IllegalArgumentException) {
            false
        }
    }
}
