/*
 * Hands an HTTP failure from the add-by-domain call to the app's add-site-by-domain HTTP error
 * handler, which decides the status sent to completion.
 */
package tw.zallevia.voler.cores

import app.sync.AddSiteHttpErrorHandler2
import app.sync.BindingManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import retrofit2.HttpException
import tw.zallevia.voler.enums.TclStatusCode

internal suspend fun addSiteByDomainHttpError(
    manager: BindingManager,
    ex: HttpException,
    domain: String,
    siteAccountId: String,
    completion: (success: Boolean, status: TclStatusCode) -> Unit
) {
    coroutineScope {
        (AddSiteHttpErrorHandler2(manager, ex, domain, completion, null) as suspend CoroutineScope.() -> Unit)()
    }
}
