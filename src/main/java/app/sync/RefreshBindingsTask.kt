package app.sync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.database.binding.BindingRepository
import tw.zallevia.voler.database.chateaux.ChateauxDao
import tw.zallevia.voler.protocols.TclProtocolApi

/**
 * BindingManager.refreshBindings' job (after cores.refreshBindings): reads the account's bindings
 * from get-binding, stores them through [BindingManager.syncBindings] and reports on the main
 * thread whether that worked. Any failure, network ones included, reports false.
 */
class RefreshBindingsTask(
    private val secret: String,
    private val model: String,
    private val accountId: String,
    private val timestamp: Long,
    private val deviceId: String,
    private val manager: BindingManager,
    private val callback: (Boolean) -> Unit,
    private val database: BindingRepository,
    private val dao: ChateauxDao,
) {
    suspend fun run() {
        val ok = try {
            val response = TclProtocolApi.getRetrofitService().getBinding(accountId, model, deviceId, timestamp, secret)
            if (response.success && manager.isCurrentAccount(accountId, "get-binding")) {
                manager.syncBindings(accountId, response.payload, database, dao)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            android.util.Log.d("BindingManager", "refreshBindings failed: $e")
            false
        }
        withContext(Dispatchers.Main) { callback(ok) }
    }
}
