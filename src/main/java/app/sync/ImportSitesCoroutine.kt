package app.sync

import app.binding.BindingCallback
import app.collections.CallbackDispatcher
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclProtocolApi

/**
 * 從官方站台匯入站台協程
 */
internal class ImportSitesCoroutine(
    private val loanScope: String,
    private val deviceId: String,
    private val credential: String,
    private val timestamp: Long,
    private val signature: String,
    private val userSeed: String,
    private val pinCode: String,
    private val bindingManager: BindingManager,
    private val callback: BindingCallback
) {
    /**
     * On success the callback is not invoked here. It goes, wrapped, to refreshBindings. On
     * failure a null error gives a null status to TclStatusCode.fromCode.
     */
    suspend fun run() {
        // 從官方站台匯入
        val response = TclProtocolApi.retrofitService.importSitesFromOfficial(
            loanScope, deviceId, credential, timestamp, signature, userSeed, pinCode
        )

        if (response.success) {
            bindingManager.refreshBindings { CallbackDispatcher(callback, 10)(it) }
        } else {
            val status = response.error?.status
            callback.invoke(false, TclStatusCode.fromCode(status))
        }
    }
}
