/*
 * Performs the same binding synchronisation as refreshBindings, but calls getBindingWithPointInfo
 * and also builds a list of BindingPointInfoModel entries that carry each site's pointInfo. The
 * caller's list is the starting value, and each payload entry is appended in server order. The
 * callback always receives a list, never a success flag. With no network, a failed response or an
 * exception, it gets whatever has been built so far, which may be the input list unchanged or only
 * partly extended.
 */
package tw.zallevia.voler.cores

import android.util.Log
import tw.zallevia.voler.database.binding.BindingDao
import tw.zallevia.voler.database.chateaux.ChateauxDao
import tw.zallevia.voler.database.binding.Binding
import tw.zallevia.voler.models.BindingPointInfoModel
import tw.zallevia.voler.protocols.TclProtocolApi

suspend fun refreshBindingsWithPointInfo(
    accountId: String,
    model: String,
    deviceId: String,
    timestamp: Long,
    secret: String,
    db: BindingDao,
    completion: ((List<BindingPointInfoModel>) -> Unit)?,
    list: List<BindingPointInfoModel>,
    chateauxDb: ChateauxDao
) {
    // resultList is reassigned rather than mutated, because list + item builds a new list, so the
    // caller's list object itself is never modified.
    var resultList = list
    try {
        if (!Utility.isNetworkAvailable()) {
            completion?.invoke(resultList)
            return
        }
        val protocol = TclProtocolApi.retrofitService
        val response = protocol.getBindingWithPointInfo(accountId, model, deviceId, timestamp, secret)
        if (response.success) {
            // Local rows not matched in the payload on both siteId and siteAccountId are deleted
            // before the upsert loop runs.
            val entities = db.get(accountId)
            entities.forEach { it ->
                if (response.payload.firstOrNull { payload ->
                        payload.siteId == it.siteId && payload.siteAccountId == it.siteAccountId
                    } == null) {
                    db.delete(it)
                }
            }
            response.payload.forEach { payload ->
                val order = chateauxDb.get(payload.siteId)?.order ?: 100
                // The entry is appended before the database write, so if that write throws, the
                // entry is already in the list the catch hands to the callback. Credentials in
                // these models are always null, even when the device has stored values.
                resultList = resultList + BindingPointInfoModel(
                    accountId = payload.accountId,
                    siteId = payload.siteId,
                    siteName = payload.siteName,
                    siteAccountId = payload.siteAccountId,
                    sitePassword = null,
                    token = null,
                    expiration = null,
                    order = order,
                    pointInfo = payload.pointInfo
                )
                // This is the same upsert as refreshBindings: stored password, token and
                // expiration are kept, and everything else is refreshed from the payload.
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
            completion?.invoke(resultList)
        } else {
            completion?.invoke(resultList)
        }
    } catch (ex: Exception) {
        // The exception is logged and swallowed, and the callback still receives the list built up
        // to the failing entry.
        Log.d("EX2", ex.message.toString())
        completion?.invoke(resultList)
    }
}
