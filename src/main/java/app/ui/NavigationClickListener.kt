/*
 * Navigates away from InfoFragment on click. Variants 0 and 1 send the fragment's siteId in a
 * Bundle to one of two site action destinations and log a failed navigate. Any other variant opens
 * the web view destination, titled from a string resource, through FragmentUtils.navigateSafely.
 */
package app.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.navigation.fragment.findNavController
import app.util3.FragmentUtils
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.InfoFragment

/**
 * Click listeners of InfoFragment; [variant] selects the destination.
 */
class NavigationClickListener(
    private val fragment: InfoFragment,
    private val variant: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (variant) {
            0 -> {
                val nav = fragment.findNavController()
                val siteId = fragment.siteId
                // The map always holds the key, so the containsKey check always passes and a null
                // siteId is still put into the Bundle as a null string.
                val map = HashMap<String, Any?>()
                map["siteId"] = siteId
                try {
                    val bundle = Bundle()
                    if (map.containsKey("siteId")) {
                        bundle.putString("siteId", map["siteId"] as String?)
                    }
                    nav.navigate(R.id.action_nav_home_to_sitesActionAFragment, bundle, null)
                } catch (e: IllegalArgumentException) {
                    Log.e("NavControllerExt", "Navigation failed", e)
                }
            }
            1 -> {
                val nav = fragment.findNavController()
                val siteId = fragment.siteId
                val map = HashMap<String, Any?>()
                map["siteId"] = siteId
                try {
                    val bundle = Bundle()
                    if (map.containsKey("siteId")) {
                        bundle.putString("siteId", map["siteId"] as String?)
                    }
                    nav.navigate(R.id.action_nav_home_to_sitesActionBFragment, bundle, null)
                } catch (e: IllegalArgumentException) {
                    Log.e("NavControllerExt", "Navigation failed", e)
                }
            }
            else -> {
                val nav = fragment.findNavController()
                // getResources needs the fragment to be attached to a context when the click
                // arrives.
                val title = fragment.getResources().getString(R.string.big5_data_demand_2)
                FragmentUtils.navigateSafely(nav, InfoToWebViewArgs(title))
            }
        }
    }
}
