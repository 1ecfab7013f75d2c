/*
 * Turns clicks from several dialogs into actions through one DialogInterface.OnClickListener, with
 * the constructor's kind choosing both the action and the type that target is cast to. Kind 0
 * switches the library site of a picker, 3 signs out and opens the sign-in screen, and 4, 5 and 7
 * open support from their fragments. Kind 6 applies a search sort and order preset, and every
 * other kind dismisses the dialog and retries the API key on a background dispatcher. A kind
 * paired with a target of the wrong type throws ClassCastException at the cast.
 */
package app.binding

import android.content.DialogInterface
import android.content.Intent
import app.announcement.AnnouncementController
import app.apikey.manualRetry
import app.sync.RequestSigner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tw.zallevia.voler.SignInActivity
import tw.zallevia.voler.customViews.LibraryPickerView
import tw.zallevia.voler.enums.SearchOrder
import tw.zallevia.voler.enums.SearchSort
import tw.zallevia.voler.fragments.AccountFragment
import tw.zallevia.voler.fragments.CustomBindingFragment
import tw.zallevia.voler.fragments.LocalSignInFragment
import tw.zallevia.voler.fragments.SearchFragment
import tw.zallevia.voler.fragments.SiteLoginFragment
import tw.zallevia.voler.security.APIKeyManager

/**
 * Dialog click listener shared by several screens; [kind] selects the action
 * performed on [target].
 */
class DialogClickHandler(
    private val target: Any,
    private val kind: Int,
) : DialogInterface.OnClickListener {

    /**
     * The index i is the tapped item's position; only kinds 0 and 6 read it, and the other kinds
     * ignore it.
     */
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        when (kind) {
            0 -> {
                val view = target as LibraryPickerView
                // The index i picks the binding straight from the view's bindings, so an index
                // outside them throws.
                val binding = view.bindings[i]
                val controller = AnnouncementController.instance
                // The current site is read before the switch is launched, so it still names the
                // site being left.
                val fromSiteId = view.getCurrentSiteId()
                val toSiteId = binding.siteId
                // Remember the site being left when switching to a different one
                if (!fromSiteId.isNullOrEmpty() && fromSiteId != toSiteId) {
                    // The controller is a shared instance, so a re-pick of the same site or a
                    // picker with no current site keeps whatever previous site was stored before.
                    controller.previousSiteId = fromSiteId
                }
                // The switch runs on the main thread without holding it while the site's lists load.
                view.viewScope.launch(Dispatchers.Main.immediate) { view.selectLibrary(binding) }
            }
            3 -> {
                val fragment = target as AccountFragment
                // The sign-out runs even when the fragment has no activity; only the navigation to
                // the sign-in screen is skipped then.
                fragment.viewModel.repository.signOut()
                val activity = fragment.activity
                if (activity != null) {
                    activity.startActivity(Intent(fragment.activity, SignInActivity::class.java))
                }
            }
            4 -> {
                val fragment = target as CustomBindingFragment
                // The call requireContext throws IllegalStateException if the fragment is no
                // longer attached when the button is clicked.
                RequestSigner.openSupport(fragment.requireContext())
            }
            5 -> {
                val fragment = target as LocalSignInFragment
                RequestSigner.openSupport(fragment.requireContext())
            }
            6 -> {
                val fragment = target as SearchFragment
                // Item 0 sorts by score, 1 by popularity, 2 by publish date newest first and 3 by
                // publish date oldest first; any other index leaves both filters as they were.
                when (i) {
                    0 -> {
                        fragment.sortFilter.value = (SearchSort.Score)
                        fragment.orderFilter.value = (SearchOrder.Desc)
                    }
                    1 -> {
                        fragment.sortFilter.value = (SearchSort.Popularity)
                        fragment.orderFilter.value = (SearchOrder.Desc)
                    }
                    2 -> {
                        fragment.sortFilter.value = (SearchSort.PublishDate)
                        fragment.orderFilter.value = (SearchOrder.Desc)
                    }
                    3 -> {
                        fragment.sortFilter.value = (SearchSort.PublishDate)
                        fragment.orderFilter.value = (SearchOrder.Asc)
                    }
                }
                // Labels are refreshed after both filters are set, and also when no preset
                // matched.
                fragment.refreshLabels()
            }
            7 -> {
                val fragment = target as SiteLoginFragment
                RequestSigner.openSupport(fragment.requireContext())
            }
            else -> {
                // Every kind not listed above, including 1, 2 and any value over 7, lands here and
                // treats target as the key manager.
                dialogInterface.dismiss()
                val manager = target as APIKeyManager
                // The retry runs on Dispatchers.IO in a new scope, so the click handler returns at
                // once.
                CoroutineScope(Dispatchers.IO).launch { manualRetry(manager) }
            }
        }
    }
}
