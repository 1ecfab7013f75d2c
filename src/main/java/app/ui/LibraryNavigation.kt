/*
 * Runs one of two LibraryFragment navigation actions chosen by the action code. Action 0 opens
 * BindSiteActivity when the fragment has an activity. Any other action navigates to a destination,
 * passing the library picker's current site id as the siteId argument.
 */
package app.ui

import android.os.Bundle
import android.util.Log
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import tw.zallevia.voler.BindSiteActivity
import tw.zallevia.voler.fragments.LibraryFragment

internal class LibraryNavigation(@JvmField val fragment: LibraryFragment, @JvmField val action: Int) : () -> Unit {
    override fun invoke(): Unit {
        val l = Unit
        val fragment = this.fragment
        when (this.action) {
            0 -> {
                val activity = fragment.getActivity()
                if (activity != null) {
                    activity.startActivity(BindSiteActivity.newIntent(activity))
                    return l
                }

                return l
            }

            else -> {
                val controller = fragment.findNavController()
                // The !! throws when the binding is null.
                val bindSiteViewPager = fragment.binding!!.libraryPicker
                val currentSiteId = bindSiteViewPager.getCurrentSiteId()
                val hashMap5 = HashMap<String, String>()
                // The null check sits outside the try, so this IllegalArgumentException reaches
                // the caller rather than being logged below.
                if (currentSiteId == null) {
                    throw IllegalArgumentException("Argument \"siteId\" is marked as non-null but was passed a null value.")
                }
                hashMap5.put("siteId", currentSiteId)
                try {
                    val bundle = Bundle()
                    if (hashMap5.containsKey("siteId")) {
                        bundle.putString("siteId", hashMap5.get("siteId"))
                    }
                    controller.navigate(2131296355, bundle, null as NavOptions?)
                    return l
                } catch (e: IllegalArgumentException) {
                    // Navigation errors are logged and swallowed.
                    Log.e("NavControllerExt", "Navigation failed", e)
                    return l
                }
            }
        }
    }
}
