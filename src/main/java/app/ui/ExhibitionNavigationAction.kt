/*
 * Runs one exhibition-screen action chosen by kind: 0 opens BindSiteActivity, 1 goes to the
 * manage-site destination with the selected site id as the "siteId" string argument, and any other
 * kind navigates up.
 */
package app.ui

import android.os.Bundle
import android.util.Log
import androidx.navigation.fragment.findNavController
import tw.zallevia.voler.BindSiteActivity
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.ExhibitionFragment

class ExhibitionNavigationAction(
	private val fragment: ExhibitionFragment,
	private val kind: Int,
) : () -> Unit {
	
	override fun invoke() {
		when (kind) {
			0 -> {
				// Does nothing when the fragment has no activity.
				fragment.activity?.let { activity ->
					activity.startActivity(
						BindSiteActivity.newIntent(
							activity,
						),
					)
				}
			}
			1 -> {
				val navController = fragment.findNavController()
				val currentSiteId = fragment.binding!!.siteSelector.getCurrentSiteId()
				val arguments = HashMap<String, Any?>()
				// A null site id throws IllegalArgumentException here, before the try, so the
				// logging handler below does not catch it.
				requireNotNull(currentSiteId) {
					"Argument \"siteId\" is marked as non-null but was passed a null value."
				}
				arguments["siteId"] = currentSiteId
				// A failed navigation is only logged
				try {
					val bundle = Bundle()
					if (arguments.containsKey("siteId")) {
						bundle.putString("siteId", arguments["siteId"] as String?)
					}
					// navigate throws IllegalArgumentException when the action cannot be taken
					// from the current destination, and that case is only logged.
					navController.navigate(R.id.action_nav_exhibition_to_nav_manage_site, bundle, null)
				} catch (e: IllegalArgumentException) {
					Log.e("NavControllerExt", "Navigation failed", e)
				}
			}
			else -> {
				fragment.findNavController().navigateUp()
			}
		}
	}
}
