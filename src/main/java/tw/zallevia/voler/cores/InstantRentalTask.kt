/*
 * Starts an instant rental: host, site and book ids are appended to a placeholder string that
 * Security.secret turns into the timestamp, ids and key for the call. A valid API key must be
 * obtainable before the request is sent, and without one the caller gets AppCheckTokenInvalid.
 * Exceptions inside the try go to instantRentalFailed on the main dispatcher.
 */
package tw.zallevia.voler.cores

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.security.APIKeyManager

internal suspend fun BindingManager.instantRentalTask(
    tclHost: String,
    tclSiteId: String,
    tclBookId: String,
    tclTicket: String,
    completion: (success: Boolean, statusCode: TclStatusCode) -> Unit,
) {
    // 組合密鑰字串
    val secretStr = "/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/${tclHost}${tclSiteId}${tclBookId}"

    val (ts, accountId, model, deviceId, ekey) = Security.secret(secretStr)

    try {
        // 取得 api key，沒 api key、不能丟申請
        APIKeyManager.getInstance().tryGetValidAPIKey(false) ?: run {
            // 跳到主要執行緒
            withContext(Dispatchers.Main) {
                instantRentalTokenInvalid(completion = completion)
            }
            return
        }

        // 跳到主要執行緒
        withContext(Dispatchers.Main) {
            instantRentalRequest(
                accountId = accountId,
                model = model,
                deviceId = deviceId,
                ts = ts,
                ekey = ekey,
                tclSiteId = tclSiteId,
                tclHost = tclHost,
                tclBookId = tclBookId,
                tclTicket = tclTicket,
                completion = completion,
            )
        }
    } catch (ex: Exception) {
        // 跳到主要執行緒
        withContext(Dispatchers.Main) {
            instantRentalFailed(
                completion = completion,
                ex = ex,
                tclSiteId = tclSiteId,
                tclBookId = tclBookId,
                tclHost = tclHost,
            )
        }
    }
}
