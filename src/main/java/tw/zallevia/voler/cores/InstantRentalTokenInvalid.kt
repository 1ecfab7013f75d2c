/*
 * Reports a rental refused for lack of a valid API key as AppCheckTokenInvalid.
 */
package tw.zallevia.voler.cores

import tw.zallevia.voler.enums.TclStatusCode

internal suspend fun BindingManager.instantRentalTokenInvalid(
    completion: (success: Boolean, statusCode: TclStatusCode) -> Unit,
) {
    completion.invoke(false, TclStatusCode.AppCheckTokenInvalid)
}
