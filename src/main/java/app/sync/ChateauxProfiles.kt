/*
 * Downloads the chateaux profiles from the protocol API and replaces the stored copy with them.
 * fetchProfiles checks for the application, then on a GlobalScope coroutine checks the active
 * network and calls getChateaux. Each payload item becomes a Chateaux row with its profile as Gson
 * JSON and the current synced time, and the whole table is swapped in one transaction. Every exit
 * reports through the callback, with true only after that swap. parseProfile turns a stored
 * profile JSON back into a TclChateauxProfile.
 */
package app.sync

import android.net.ConnectivityManager
import com.google.gson.Gson
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.chateaux.Chateaux
import tw.zallevia.voler.database.chateaux.ChateauxDao
import tw.zallevia.voler.protocols.TclChateauxProfile
import tw.zallevia.voler.protocols.TclProtocolApi

class ChateauxProfiles {

    companion object {
        @Volatile
        var instance: ChateauxProfiles? = null

        /** Holder of the shared instance; the splash warms it up before the first fetch. */
        @JvmField
        val lock = Holder()

        class Holder {
            /** Creates the shared instance if there is none yet. */
            fun warmUp(): ChateauxProfiles = ManagerProvider.syncStore
        }

        /**
         * Apart from the missing-application case, the callback runs inside the launched coroutine
         * rather than on the caller's thread.
         */
        fun fetchProfiles(callback: (Boolean) -> Unit) {
            val app = TaiwanCloudLibraryApplication.instance
            if (app == null) {
                callback.invoke(false)
                return
            }
            // The DAO is taken before launching and shared with the coroutine.
            val dao: ChateauxDao = app.chateauxDatabase.chateauxDao()
            GlobalScope.launch {
                try {
                    val context = TaiwanCloudLibraryApplication.instance
                    if (context == null) {
                        callback.invoke(false)
                        return@launch
                    }
                    val cm = context.applicationContext.getSystemService("connectivity") as ConnectivityManager
                    // When there are no capabilities for the active network, the block is skipped
                    // and the callback at the end reports false.
                    val caps = cm.getNetworkCapabilities(cm.getActiveNetwork())
                    if (caps != null) {
                        // Only cellular, Wi-Fi or Ethernet transports count as online.
                        if (!caps.hasTransport(0) && !caps.hasTransport(1) && !caps.hasTransport(3)) {
                            callback.invoke(false)
                            return@launch
                        }
                        val profileResponse = TclProtocolApi.getRetrofitService().getChateaux()
                        if (profileResponse.success) {
                            // One timestamp, read before the loop, is shared by every row of this
                            // fetch.
                            val now = TimeSyncService.Companion.lock.getInstance().currentTimestamp().toInt()
                            val entities: MutableList<Chateaux> = ArrayList<Chateaux>(
                                profileResponse.payload.size
                            )
                            for (item in profileResponse.payload) {
                                val profileJson = Gson().toJson(item.profile)
                                entities.add(
                                    Chateaux(
                                        item.id,
                                        item.release,
                                        item.order,
                                        item.name,
                                        item.region,
                                        profileJson,
                                        now
                                    )
                                )
                            }
                            // Deleting and inserting in one transaction replaces the old rows as a
                            // whole. A failure inside it ends in the catch below and reports
                            // false.
                            app.chateauxDatabase.runInTransaction(Runnable {
                                dao.deleteAll()
                                dao.insertAll(entities)
                            })
                            callback.invoke(true)
                            return@launch
                        }
                        // An unsuccessful response leaves the stored rows as they were.
                        callback.invoke(false)
                        return@launch
                    }
                    callback.invoke(false)
                } catch (e: Exception) {
                    // Exceptions from the network call, the JSON conversion or the database are
                    // reported as false and not propagated.
                    callback.invoke(false)
                }
            }
        }

        /**
         * Gson's exception on malformed JSON reaches the caller, since nothing here catches it.
         */
        fun parseProfile(json: String): TclChateauxProfile {
            return Gson().fromJson(json, TclChateauxProfile::class.java)
        }
    }
}
