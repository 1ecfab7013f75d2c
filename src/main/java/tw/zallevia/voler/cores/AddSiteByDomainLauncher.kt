/*
 * Signs and runs an add-site-by-domain request and sends every outcome to completion. It builds a
 * nonce, gets signing values from Security.secret, and calls addSiteByDomainRequest. An
 * HttpException goes to the manager's handler, and any other exception goes to the crash report,
 * each on the main dispatcher.
 */
package tw.zallevia.voler.cores

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.sync.BindingManager
import retrofit2.HttpException
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.binding.BindingRepository
import tw.zallevia.voler.enums.TclStatusCode

internal suspend fun addSiteByDomainLauncher(
    siteAccountId: String,
    domain: String,
    sitePassword: String,
    silent: Boolean,
    captcha: String?,
    captchaId: String?,
    completion: (success: Boolean, status: TclStatusCode) -> Unit,
    application: TaiwanCloudLibraryApplication,
    dao: BindingRepository,
    keepPassword: Boolean,
    manager: BindingManager
) {
    // The nonce appends the site account id, domain and password after a fixed prefix, so
    // reordering them changes the input to Security.secret.
    val nonce = "/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/${siteAccountId}${domain}$sitePassword"
    // Destructuring is positional, so these five names must match the order in which
    // Security.secret returns its values.
    val (ts, accountID, modelEncoded, deviceID, sign) = Security.secret(nonce)

    try {
        withContext(Dispatchers.Main) {
            addSiteByDomainRequest(
                accountID,
                modelEncoded,
                deviceID,
                ts,
                sign,
                domain,
                siteAccountId,
                sitePassword,
                silent,
                captcha,
                captchaId,
                completion,
                application,
                dao,
                keepPassword
            )
        }
    } catch (ex: HttpException) {
        // This catch must stay before the general Exception catch, or that catch would take HTTP
        // errors too.
        withContext(Dispatchers.Main) {
            addSiteByDomainHttpError(manager, ex, domain, siteAccountId, completion)
        }
    } catch (ex: Exception) {
        withContext(Dispatchers.Main) {
            addSiteByDomainCrashReport(domain, siteAccountId, ex, completion)
        }
    }
}
