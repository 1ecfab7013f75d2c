/*
 * Handles a failed instant rental by giving Crashlytics the error type, site, book, host and
 * exception, then giving the caller false with a status derived from the exception.
 */
package tw.zallevia.voler.cores

import com.google.firebase.crashlytics.FirebaseCrashlytics
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.security.SecurityCustomerErrorMapper

internal suspend fun BindingManager.instantRentalFailed(
    completion: (success: Boolean, statusCode: TclStatusCode) -> Unit,
    ex: Exception,
    tclSiteId: String,
    tclBookId: String,
    tclHost: String,
) {
    FirebaseCrashlytics.getInstance().setCustomKey("error_type", "binding_instant_rental_exception")
    FirebaseCrashlytics.getInstance().setCustomKey("site_id", tclSiteId)
    FirebaseCrashlytics.getInstance().setCustomKey("book_id", tclBookId)
    FirebaseCrashlytics.getInstance().setCustomKey("host", tclHost)
    FirebaseCrashlytics.getInstance().log("BindingManager.instant() exception: ${ex.message}")
    FirebaseCrashlytics.getInstance().recordException(ex)
    // When the mapper returns null, the code falls back to ServerError's code, and fromCode turns
    // that back into the enum passed to completion.
    val statusCode = SecurityCustomerErrorMapper.resolveNetworkLikeStatus(ex) ?: TclStatusCode.ServerError.code
    completion.invoke(false, TclStatusCode.fromCode(statusCode))
}
