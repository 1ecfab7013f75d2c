/*
 * Runs an official-account import: the password is hashed with SHA-1, and the hex hash and account
 * id are appended to a placeholder string that Security.secret turns into the timestamp, ids and
 * key for the request.
 */
package tw.zallevia.voler.cores

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.enums.TclStatusCode

internal suspend fun BindingManager.importFromOfficialTask(
    officialPassword: String,
    officialAccountId: String,
    completion: (success: Boolean, statusCode: TclStatusCode) -> Unit,
) {
    // SHA-1 雜湊密碼
    val sha1Str = Security.sha1(officialPassword).toHex()

    // 組合密鑰字串
    val secretStr = "/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/${officialAccountId}${sha1Str}"

    // This call sits outside the try, so its exceptions reach the caller instead of
    // importFromOfficialFailed.
    val (ts, accountId, model, deviceId, ekey) = Security.secret(secretStr)

    try {
        // 跳到主要執行緒
        withContext(Dispatchers.Main) {
            // The request runs on the main dispatcher and sends the hex hash rather than the plain
            // password, and any Exception it throws lands in the catch below.
            importFromOfficialRequest(
                accountId = accountId,
                model = model,
                deviceId = deviceId,
                timestamp = ts,
                secret = ekey,
                officialAccountId = officialAccountId,
                password = sha1Str,
                manager = this,
                completion = completion,
            )
        }
    } catch (ex: Exception) {
        // 跳到主要執行緒
        withContext(Dispatchers.Main) {
            importFromOfficialFailed(
                completion = completion,
                officialAccountId = officialAccountId,
                ex = ex,
            )
        }
    }
}
