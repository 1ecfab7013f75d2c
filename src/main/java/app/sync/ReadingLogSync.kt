/*
 * Counts reading time per rental session in the activity database and uploads the stored sessions
 * in one request. recordReading adds one second per call to the row keyed by rental number and
 * start time. uploadReadingLogs signs each row, sends them all and deletes the rows the server
 * confirms. sendLogsIfOnline wraps an upload in a TaskGate slot and a connectivity check.
 */
package app.sync

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import app.repair.AcquireRequest
import app.repair.TaskGate
import org.json.JSONArray
import org.json.JSONObject
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.reading.Reading
import tw.zallevia.voler.protocols.TclProtocolApi

class ReadingLogSync {

    companion object {
        @Volatile
        @get:JvmName("peekInstance")
        var instance: ReadingLogSync? = null

        fun getInstance(): ReadingLogSync = ManagerProvider.updateStore

        fun recordReading(rentalSeqNo: Long, startTimestamp: Long) {
            val app = TaiwanCloudLibraryApplication.instance
            val database = app?.activityDatabase ?: return
            val dao = database.readingDao()
            val reading = dao.get(rentalSeqNo, startTimestamp)

            // Example: an existing row with countSeconds 59 becomes 60, and its last-update time
            // is set to now. A new session starts at 1, with its last update equal to its start.
            if (reading != null) {
                val updateTimestamp = TimeSyncService.getInstance().now().toInt().toLong()
                val countingSeconds = reading.countSeconds + 1
                dao.update(Reading(rentalSeqNo, startTimestamp, updateTimestamp, countingSeconds))
            } else {
                dao.add(Reading(rentalSeqNo, startTimestamp, startTimestamp, 1))
            }
        }
    }

    suspend fun sendLogsIfOnline() {
        val manager = TaskGate.getInstance()
        // A null from tryAcquire means the gate was not granted, so nothing is sent. The finally
        // block releases the slot even if the upload throws.
        val onceAction = manager.tryAcquire(AcquireRequest.READING_ACTIVITY) ?: return
        try {
            val ctx = TaiwanCloudLibraryApplication.instance
            if (ctx != null) {
                val assist = ctx.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkCaps = assist.getNetworkCapabilities(assist.activeNetwork)
                val online = networkCaps?.let {
                    // Counts as online only if the active network has one of transports 0, 1 or 3.
                    // Null capabilities count as offline.
                    it.hasTransport(0) || (it.hasTransport(1) || it.hasTransport(3))
                } ?: false
                if (online) uploadReadingLogs(false)
            }
        } finally {
            onceAction.release()
        }
    }

    suspend fun uploadReadingLogs(skipIfEmpty: Boolean): ReadingLogsUploadResult {
        val app = TaiwanCloudLibraryApplication.instance
            ?: return ReadingLogsUploadResult(0, 0, false)
        val database = app.activityDatabase
            ?: return ReadingLogsUploadResult(0, 0, false)
        val dao = database.readingDao()
        val readings = dao.getAll()
        val jsonArray = JSONArray()

        // With skipIfEmpty false, an empty table still sends an empty array.
        if (skipIfEmpty && readings.isEmpty()) {
            return ReadingLogsUploadResult(0, 0, true)
        }

        readings.forEach { reading ->
            val payload = JSONObject()
            payload.put("userDrmSN", reading.rentalSeqNo)
            payload.put("startTimestamp", reading.startTimestamp)
            payload.put("endTimestamp", reading.lastUpdateTimestamp)
            payload.put("countSeconds", reading.countSeconds)

            // The token input joins the last update, a literal, the rental number, the seconds, a
            // fixed marker and the start time, in that order. Changing the order or format changes
            // every token.
            val tokenInput = "${reading.lastUpdateTimestamp}android${reading.rentalSeqNo}${reading.countSeconds}/*SALT*/${reading.startTimestamp}"
            payload.put("token", RequestSigner.digest(tokenInput).value)
            jsonArray.put(payload)
        }

        return try {
            val api = TclProtocolApi.getRetrofitService()
            val response = api.sendReadingLogs(jsonArray)
            var n = 0
            if (response.success) {
                val data = response.payload?.reply
                if (response.payload != null && data != null) {
                    for (reply in data) {
                        if (reply.success) {
                            n += 1
                            // Only rows the server confirms are deleted. Rejected rows stay for
                            // the next upload.
                            dao.delete(reply.userDrmSN, reply.startTimestamp)
                        }
                    }
                }
            }
            // Example: 3 rows with 2 confirmed give (3, 2, false). Success needs a successful
            // response with every row confirmed.
            ReadingLogsUploadResult(readings.size, n, response.success && n >= readings.size)
        } catch (exception: Exception) {
            Log.d("EX", exception.message.toString())
            ReadingLogsUploadResult(readings.size, 0, false)
        }
    }
}
