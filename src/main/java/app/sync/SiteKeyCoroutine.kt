package app.sync

import app.binding.BindingCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.security.MessageDigest

/**
 * 生成 pinCode 並從官方匯入站台的協程
 */
internal class SiteKeyCoroutine(
    private val loanScope: String,
    private val cabinetAlias: String,
    private val bindingManager: BindingManager,
    private val callback: BindingCallback
) {
    /**
     * The pinCode depends only on loanScope, so the same scope always yields the same pin.
     */
    suspend fun run() {
        // 計算 loanScope 的 SHA-1 並轉為 Hex 字串作為 pinCode
        val digest = MessageDigest.getInstance("SHA-1")
        val hashBytes = digest.digest(loanScope.toByteArray(Charsets.UTF_8))
        // %02X gives two uppercase digits per byte, with negative bytes shown unsigned. For
        // example, -1 becomes FF and 10 becomes 0A. A 20-byte SHA-1 digest gives 40 characters.
        val pinCode = hashBytes.joinToString("") { "%02X".format(it) }

        val record = RequestSigner.sign("/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/" + cabinetAlias + pinCode)
        val timestamp = record.timestamp
        val accountId = record.accountId
        val model = record.model
        val deviceId = record.deviceId
        val secret = record.secret

        try {
            // 從官方站台匯入
            withContext(Dispatchers.Main) {
                ImportSitesCoroutine(
                    accountId, model, deviceId, timestamp,
                    secret, cabinetAlias, pinCode, bindingManager, callback
                ).run()
            }
        } catch (throwable: Exception) {
            // Every exception, HTTP errors included, goes to this single handler on the main
            // thread. There is no separate HTTP branch.
            withContext(Dispatchers.Main) {
                val exceptionHandler = ImportFromOfficialExceptionHandler(callback, cabinetAlias, throwable, null)
                (exceptionHandler as suspend CoroutineScope.() -> Unit)()
            }
        }
    }
}
