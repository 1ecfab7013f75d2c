/*
 * Synchronises the locally stored site bindings of one account with the list the server returns,
 * then reports the outcome through an optional callback. It stops early when there is no network.
 * Otherwise it calls getBinding, deletes local rows the server no longer lists, and upserts every
 * returned entry, keeping any stored password, token and expiration. The callback gets true only
 * when the response succeeded and every database step finished without an exception.
 */
package tw.zallevia.voler.cores

import android.util.Log
import tw.zallevia.voler.database.binding.BindingDao
import tw.zallevia.voler.database.chateaux.ChateauxDao
import tw.zallevia.voler.database.binding.Binding
import tw.zallevia.voler.protocols.TclProtocolApi

suspend fun refreshBindings(
    accountId: String,
    model: String,
    deviceId: String,
    timestamp: Long,
    secret: String,
    db: BindingDao,
    completion: ((Boolean) -> Unit)?,
    chateauxDb: ChateauxDao
) {
    try {
        // Without network the server is never contacted and local rows stay untouched; the
        // callback receives false.
        if (!Utility.isNetworkAvailable()) {
            completion?.invoke(false)
            return
        }
        val protocol = TclProtocolApi.retrofitService
        val response = protocol.getBinding(accountId, model, deviceId, timestamp, secret)
        if (response.success) {
            val entities = db.get(accountId)
            // A local row survives only if some payload entry matches both its siteId and its
            // siteAccountId; a row for the same site with a different siteAccountId is deleted.
            entities.forEach { it ->
                if (response.payload.firstOrNull { payload ->
                    payload.siteId == it.siteId && payload.siteAccountId == it.siteAccountId
                } == null) {
                    db.delete(it)
                }
            }
            // Each entry's order comes from the chateaux row for its site, or is 100 when no such
            // row exists.
            response.payload.forEach { payload ->
                val order = chateauxDb.get(payload.siteId)?.order ?: 100
                // The lookup uses the payload's accountId and siteId. An existing row keeps its
                // device-side credentials, while name, siteAccountId, order and timestamp take the
                // server's values.
                val savedBinding = db.getBySite(payload.accountId, payload.siteId)
                if (savedBinding != null) {
                    db.update(
                        Binding(
                            accountId = payload.accountId,
                            siteId = payload.siteId,
                            siteName = payload.siteName,
                            siteAccountId = payload.siteAccountId,
                            sitePassword = savedBinding.sitePassword,
                            token = savedBinding.token,
                            expiration = savedBinding.expiration,
                            order = order,
                            syncTimestamp = Utility.getTimestamp()
                        )
                    )
                } else {
                    // New bindings start with no password, token or expiration.
                    db.add(
                        Binding(
                            accountId = payload.accountId,
                            siteId = payload.siteId,
                            siteName = payload.siteName,
                            siteAccountId = payload.siteAccountId,
                            sitePassword = null,
                            token = null,
                            expiration = null,
                            order = order,
                            syncTimestamp = Utility.getTimestamp()
                        )
                    )
                }
            }
            completion?.invoke(true)
        } else {
            completion?.invoke(false)
        }
    } catch (ex: Exception) {
        // Any network or database exception is logged and reported as false. Deletions already
        // made stay in place.
        Log.d("EX2", ex.message.toString())
        completion?.invoke(false)
    }
}
