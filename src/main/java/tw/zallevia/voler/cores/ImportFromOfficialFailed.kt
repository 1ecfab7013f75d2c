/*
 * Records a failed official-account import in Crashlytics and then reports failure to the caller
 * with ServerError.
 */
package tw.zallevia.voler.cores

import com.google.firebase.crashlytics.FirebaseCrashlytics
import tw.zallevia.voler.enums.TclStatusCode

internal suspend fun BindingManager.importFromOfficialFailed(
    completion: (success: Boolean, statusCode: TclStatusCode) -> Unit,
    officialAccountId: String,
    ex: Exception,
) {
    FirebaseCrashlytics.getInstance().setCustomKey("error_type", "binding_import_from_official_exception")
    FirebaseCrashlytics.getInstance().setCustomKey("official_account_id", officialAccountId)
    FirebaseCrashlytics.getInstance().log("BindingManager.importFromOfficial() exception: ${ex.message}")
    // The keys and log line are set first so that this report carries them, and the completion
    // always receives false.
    FirebaseCrashlytics.getInstance().recordException(ex)
    completion.invoke(false, TclStatusCode.ServerError)
}
