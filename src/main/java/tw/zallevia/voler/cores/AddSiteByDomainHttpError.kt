/*
 * Hands an HTTP failure from the add-by-domain call to BindingManager, which decides the status
 * sent to completion.
 */
package tw.zallevia.voler.cores

import retrofit2.HttpException
import tw.zallevia.voler.enums.TclStatusCode

internal suspend fun addSiteByDomainHttpError(
    manager: BindingManager,
    ex: HttpException,
    domain: String,
    siteAccountId: String,
    completion: (success: Boolean, status: TclStatusCode) -> Unit
) {
    manager.handleAddSiteByDomainHttpException(ex, domain, siteAccountId, completion)
}
