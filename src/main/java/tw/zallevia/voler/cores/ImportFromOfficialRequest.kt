/*
 * Asks the server to import sites from an official account and, on success, refreshes bindings
 * through the manager before reporting. The refresh result becomes the success flag, while the
 * status stays NoIssue. On server failure, the error status is mapped through fromCode.
 */
package tw.zallevia.voler.cores

import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclProtocolApi

internal suspend fun importFromOfficialRequest(
    accountId: String,
    model: String,
    deviceId: String,
    timestamp: Long,
    secret: String,
    officialAccountId: String,
    password: String,
    manager: BindingManager,
    completion: (success: Boolean, status: TclStatusCode) -> Unit
) {
    val response = TclProtocolApi.retrofitService.importSitesFromOfficial(
        accountId,
        model,
        deviceId,
        timestamp,
        secret,
        officialAccountId,
        password
    )

    if (response.success) {
        manager.refresh { success ->
            completion(success, TclStatusCode.NoIssue)
        }
    } else {
        completion(false, TclStatusCode.fromCode(response.error?.status))
    }
}
