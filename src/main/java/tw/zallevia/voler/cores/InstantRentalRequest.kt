/*
 * Sends the signed instant-rental call through TclProtocolApi and reports its outcome to the
 * caller.
 */
package tw.zallevia.voler.cores

import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclProtocolApi

internal suspend fun BindingManager.instantRentalRequest(
    accountId: String,
    model: String,
    deviceId: String,
    ts: Long,
    ekey: String,
    tclSiteId: String,
    tclHost: String,
    tclBookId: String,
    tclTicket: String,
    completion: (success: Boolean, statusCode: TclStatusCode) -> Unit,
) {
    val response = TclProtocolApi.retrofitService.instantRental(
        accountId = accountId,
        model = model,
        deviceId = deviceId,
        ts = ts,
        ekey = ekey,
        siteId = tclSiteId,
        host = tclHost,
        bookId = tclBookId,
        ticket = tclTicket,
    )
    // On success, refresh runs first and completion fires only from refresh's callback, and the
    // status stays NoIssue even when refresh reports false.
    if (response.success) {
        // 成功後重新整理
        refresh { success ->
            completion.invoke(success, TclStatusCode.NoIssue)
        }
    } else {
        // A response without an error body passes null to fromCode.
        completion.invoke(false, TclStatusCode.fromCode(response.error?.status))
    }
}
