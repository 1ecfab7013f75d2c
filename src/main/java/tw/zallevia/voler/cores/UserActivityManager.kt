/*
 * Keeps per-rental reading time in a local activity database and uploads it in batches.
 * countReadingSeconds adds seconds to a row keyed by rental number and session start.
 * sendReadingLogs sends every stored row and deletes only the rows the server confirms, so
 * unconfirmed time stays for a later upload. Both return at once if the application or its
 * activity database is unavailable.
 */
package tw.zallevia.voler.cores

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.reading.Reading
import tw.zallevia.voler.protocols.TclProtocolApi

class UserActivityManager {

    companion object {

        @Volatile private var INSTANCE: UserActivityManager? = null

        /**
         * The volatile read skips the lock once an instance exists; the second check inside the
         * lock stops two racing threads from each creating one.
         */
        fun getInstance(): UserActivityManager {
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: UserActivityManager()
                INSTANCE = instance
                instance
            }
        }

    }

    fun countReadingSeconds(rentalSeqNo: Long, startTimestamp: Long, seconds: Int) {
        val database = TaiwanCloudLibraryApplication.instance?.activityDatabase ?: return
        val readingDao = database.readingDao()
        val reading = readingDao.get(rentalSeqNo, startTimestamp)
        if (reading == null) {
            // A new session row starts with its last update equal to its start time.
            readingDao.add(Reading(rentalSeqNo, startTimestamp, startTimestamp, seconds))
        } else {
            // Adds to the stored total (120 stored plus 30 gives 150) and stamps the row with the
            // current epoch seconds.
            readingDao.update(Reading(rentalSeqNo, startTimestamp, (System.currentTimeMillis() / 1000), reading.countSeconds + seconds))
        }
    }

    suspend fun sendReadingLogs() {
        val database = TaiwanCloudLibraryApplication.instance?.activityDatabase ?: return
        val readingDao = database.readingDao()
        val batch = JSONArray()
        val readings = readingDao.getAll()
        for (reading in readings) {
            batch.put(JSONObject().apply {
                put("userDrmSN", reading.rentalSeqNo)
                put("startTimestamp", reading.startTimestamp)
                put("endTimestamp", reading.lastUpdateTimestamp)
                put("countSeconds", reading.countSeconds)
                // The token is built from the same four fields this entry sends.
                put("token", Security.secret("${reading.lastUpdateTimestamp}android${reading.rentalSeqNo}${reading.countSeconds}/*SALT*/${reading.startTimestamp}").secret)
            })
        }
        // When offline, nothing is sent and every row stays stored for the next call.
        if (!Utility.isNetworkAvailable()) {
            return
        }
        try {
            val response = TclProtocolApi.retrofitService.sendReadingLogs(batch)
            if (response.success) {
                val reply = response.payload?.reply
                if (reply != null) {
                    for (result in reply) {
                        if (result.success) {
                            // The server accepted this entry, so it no longer needs to be kept locally
                            readingDao.delete(result.userDrmSN, result.startTimestamp)
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            // Failures are only logged, and rows not yet deleted stay for the next call.
            Log.d("EX", exception.message.toString())
        }
    }

}
