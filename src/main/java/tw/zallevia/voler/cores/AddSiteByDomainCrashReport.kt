/*
 * Reports an unexpected add-by-domain exception to Crashlytics, tagged with the domain and site
 * account id, then reports failure with ServerError.
 */
package tw.zallevia.voler.cores

import com.google.firebase.crashlytics.FirebaseCrashlytics
import tw.zallevia.voler.enums.TclStatusCode

internal suspend fun addSiteByDomainCrashReport(
    domain: String,
    siteAccountId: String,
    ex: Exception,
    completion: (success: Boolean, status: TclStatusCode) -> Unit
) {
    val crashlytics = FirebaseCrashlytics.getInstance()
    crashlytics.setCustomKey("error_type", "binding_add_site_by_domain_exception")
    crashlytics.setCustomKey("domain", domain)
    crashlytics.setCustomKey("site_account_id", siteAccountId)
    crashlytics.log("BindingManager.addSiteByDomain() exception: ${ex.message}")
    // The keys and log line are set before recordException so they go with this report.
    crashlytics.recordException(ex)
    completion(false, TclStatusCode.ServerError)
}
