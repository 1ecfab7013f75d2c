/*
 * The libraries (bound sites) a repair revalidates: the account's stored bindings, each checked
 * against the bindings the app holds now.
 */
package app.repair

import app.sync.BindingManager
import tw.zallevia.voler.TaiwanCloudLibraryApplication

object LegacyLibraryResolver {
    /** Site ids of the account's stored bindings. */
    fun resolve(app: TaiwanCloudLibraryApplication, userId: String): List<String> =
        app.bindingRepository.get(userId).map { it.siteId }.distinct()

    /** True while the signed-in account still holds the site's binding (revalidation resets a rejected one). */
    fun verify(libraryId: String): Boolean {
        val accountId = TaiwanCloudLibraryApplication.instance.accountState.userIdLive.value ?: return false
        val binding = BindingManager.getInstance().getBinding(accountId, libraryId) ?: return false
        return binding.siteAccountId.isNotEmpty()
    }
}
