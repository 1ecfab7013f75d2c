/*
 * Keeps a per-account reading record for each book (position string, progress, minutes read and
 * last-update time in epoch seconds) in the app's main database, and converts those records to and
 * from sync activity logs. Every public method first resolves the current account id. With no
 * account, reads return a default value and writes do nothing. Each local write stamps lastUpdate,
 * and restoreFromActivityLogs compares that stamp with the last sync time, so local edits made
 * since then win over incoming remote data.
 */
package tw.zallevia.voler.cores

import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.activityLogs.ActivityLogs
import tw.zallevia.voler.database.footprints.Footprints
import tw.zallevia.voler.database.footprints.FootprintsDao
import tw.zallevia.voler.enums.ActivityType
import tw.zallevia.voler.protocols.TclSyncActivityItem

class FootprintsManager private constructor() {

    companion object {
		private const val TAG = "EpubFootprintTrace"

		@Volatile
		private var manager: FootprintsManager? = null

        /**
         * Double-checked locking: the volatile field is read without the lock, then checked again
         * inside it, so concurrent first calls still create only one instance.
         */
        fun getInstance(): FootprintsManager =
			manager
				?: synchronized(FootprintsManager) {
					manager
						?: FootprintsManager().also { manager = it }
                }
    }

    fun getItem(id: String): Footprints? {
        val accountKey = accountId() ?: return null
        return TaiwanCloudLibraryApplication.instance!!.mainDatabase.footprintsDao().getById(accountKey, id)
    }

    /**
     * Returns an empty string both when there is no account and when no row exists, so callers
     * cannot tell those cases apart.
     */
    fun getLastPosition(id: String): String {
        var result = ""
        val accountKey = accountId()
        accountKey?.let { key ->
            val item = TaiwanCloudLibraryApplication.instance!!.mainDatabase.footprintsDao().getById(key, id)
            result = item?.pageIndex ?: ""
        }
        trace("getLastPosition bookId=$id result=$result")
        return result
    }

    /**
     * -1.0 means no account or no stored row, while a row whose progress is null reads as 0.0. The
     * inner return leaves the whole method from inside the let blocks.
     */
    fun getReadingProgress(id: String): Double {
        accountId()?.let { key ->
            val item = TaiwanCloudLibraryApplication.instance!!.mainDatabase.footprintsDao().getById(key, id)
            item?.let { return it.progress?.toDouble() ?: 0.0 }
        }
        return -1.0
    }

    fun getRecentBooks(): List<Footprints> {
        accountId()?.let { key ->
            return TaiwanCloudLibraryApplication.instance!!.mainDatabase.footprintsDao().getRecentBooks(key)
        }
        return listOf()
    }

    /**
     * Runs on the calling thread through runBlocking. This is the only method here that creates a
     * row from local reading. A new row starts at progress 0 and 0 minutes, and an existing row
     * has only its position and timestamp replaced.
     */
    fun keepCfi(id: String, cfi: String) = runBlocking {
        accountId()?.let { key ->
			footprintsDao().apply {
				// Milliseconds are cut down to whole seconds, for example 1_700_000_000_123
				// becomes 1_700_000_000.
				val timestamp = (System.currentTimeMillis() / 1000).toInt()
				val book = getById(key, id)
				val previousCfi = book?.pageIndex ?: ""
				val previousTimestamp = book?.lastUpdate ?: -1
				if (book == null) {
					add(
						Footprints(
							accountId = key,
							bookId = id,
							pageIndex = cfi,
							progress = 0.0f,
							readMinutes = 0,
							lastUpdate = timestamp)
					)
					trace("keepCfi INSERT bookId=$id cfi=$cfi ts=$timestamp")
				} else {
					book.pageIndex = cfi
					book.lastUpdate = timestamp
					update(book)
					trace("keepCfi UPDATE bookId=$id prev=$previousCfi/$previousTimestamp next=$cfi/$timestamp")
				}
			}
			// Makes the let block yield Unit instead of the DAO that apply returns.
			Unit
        }
    }

    /**
     * Does nothing if keepCfi has not yet created a row for this book.
     */
    fun updateProgress(id: String, progress: Float) = runBlocking {
        accountId()?.let { key ->
			footprintsDao().apply {
				getById(key, id)?.let { book ->
					book.progress = progress
					book.lastUpdate = (System.currentTimeMillis() / 1000).toInt()
					update(book)
				}
			}
			Unit
        }
    }

    /**
     * Adds to the stored total instead of replacing it, so 12 stored minutes plus 5 becomes 17.
     */
    fun updateMinutes(id: String, minutes: Int) = runBlocking {
        accountId()?.let { key ->
			footprintsDao().apply {
				getById(key, id)?.let { book ->
					book.readMinutes += minutes
					book.lastUpdate = (System.currentTimeMillis() / 1000).toInt()
					update(book)
				}
			}
			Unit
        }
    }

    fun serializeToActivityLogs(lastSyncTimestamp: Long): List<ActivityLogs> {
        var logs = mutableListOf<ActivityLogs>()
        accountId()?.let { key ->
			footprintsDao().apply {
				// 往前重疊 180 秒
				val timestamp = lastSyncTimestamp.toInt() - 180
				getActivityBooks(key, timestamp)?.let { books ->
					for (book in books) {
						// The context is a JSON string such as {"progress":0.5} only when progress
						// is set; otherwise it stays null.
						val context = book.progress?.let { JSONObject().put("progress", it.toDouble()).toString() }
						logs.add(
							ActivityLogs(
								accountId = key,
								bookId = book.bookId,
								timestamp = book.lastUpdate.toLong(),
								type = ActivityType.Footprint.code,
								key = book.pageIndex,
								payload = context)
						)
					}
				}
			}
        }
        return logs
    }

    fun restoreFromActivityLogs(log: TclSyncActivityItem) {
        accountId()?.let { key ->
			footprintsDao().apply {
				val book = getById(key, log.bookId)
				val lastSyncTimestamp = Settings().lastSyncTimestamp.toInt()
				if (book == null) {
					// Remote logs without a position never create a local row.
					if (log.footprint != null) {
						add(
							Footprints(
								accountId = key,
								bookId = log.bookId,
								pageIndex = log.footprint,
								progress = log.percentage?.toFloat() ?: 0f,
								readMinutes = 0,
								lastUpdate = log.lastFootprintUpdateTimestamp.toInt()))
						trace("restoreFromActivityLogs INSERT bookId=${log.bookId} footprint=${log.footprint} remoteTs=${log.lastFootprintUpdateTimestamp}")
					}
				} else {
					// Any local change made at or after the last sync keeps its local values, and
					// the remote entry is dropped.
					if (book.lastUpdate >= lastSyncTimestamp) {
						trace("restoreFromActivityLogs SKIP_LOCAL_NEWER bookId=${log.bookId} local=${book.pageIndex}/${book.lastUpdate} remote=${log.footprint}/${log.lastFootprintUpdateTimestamp} lastSync=${lastSyncTimestamp}")
						return
					}
                    // Only a strictly newer remote stamp is applied, and null remote fields keep
                    // the local values. For example, local 500 with last sync 900 is not skipped,
                    // so a remote stamp of 700 updates the row.
                    if (log.lastFootprintUpdateTimestamp.toInt() > book.lastUpdate) {
						book.pageIndex = log.footprint ?: book.pageIndex
						book.progress = log.percentage?.toFloat() ?: book.progress
						book.lastUpdate = log.lastFootprintUpdateTimestamp.toInt()
						update(book)
						trace("restoreFromActivityLogs UPDATE bookId=${log.bookId} prev=${book.pageIndex} remote=${log.footprint} remoteTs=${log.lastFootprintUpdateTimestamp}")
					}
                }
            }
        }
    }
	/**
	 * Null when the application instance, its account state or the id value is missing.
	 */
	private fun accountId(): String? {
		return TaiwanCloudLibraryApplication.instance?.accountState?.userIdLive?.value
	}

	private fun footprintsDao(): FootprintsDao =
		TaiwanCloudLibraryApplication.instance!!.mainDatabase.footprintsDao()

	private fun trace(message: String) {}
}
