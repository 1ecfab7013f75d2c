/*
 * A library (bound site) that a repair revalidates, checked against the bindings the app holds now
 * (the site ids come from SiteIdLoader).
 */
package app.repair

import app.sync.BindingManager
import tw.zallevia.voler.TaiwanCloudLibraryApplication

object LegacyLibraryResolver {
    /** True while the signed-in account still holds the site's binding (revalidation resets a rejected one). */
    fun verify(libraryId: String): Boolean {
        val accountId = TaiwanCloudLibraryApplication.instance.accountState.userIdLive.value ?: return false
        val binding = BindingManager.getInstance().getBinding(accountId, libraryId) ?: return false
        return binding.siteAccountId.isNotEmpty()
    }
}
