/*
 * Connects repair steps to the running application. Each method reaches a process-wide singleton,
 * such as the sync, binding, reading-log or bookshelf manager, and turns its outcome into a plain
 * value. Most of these calls catch exceptions, log a warning and return false, null or a fixed
 * fallback result instead. checkEnvironment reads the foreground state on the main thread, then
 * the signed-in status on IO. The companion holds pure timestamp checks with a fixed tolerance of
 * 300.
 */
package app.repair

import android.content.Context
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.announcement.DiagnosisPrefs
import app.sync.BindingManager
import app.sync.OpenBook
import app.sync.RentalSyncRepository
import app.sync.revalidateForRepair
import app.sync.OpenBookSyncManager
import app.sync.ReadingLogSync
import app.sync.ReadingLogsUploadResult
import app.sync.SyncManager
import app.sync.SyncMode
import app.sync.SyncUploadResult
import tw.zallevia.voler.TaiwanCloudLibraryApplication

/**
 * Repair operations that act on the live application state.
 *
 * Failing operations are logged and reported as neutral results
 * instead of being rethrown.
 */
class RepairLiveOperations {

	companion object {
		/** Counts the timestamps that lie more than 300 units after [now]. */
		@JvmStatic
		fun countInFuture(timestamps: List<Long>, now: Long): Int {
			// A timestamp equal to now + 300 is not counted; with now = 1000, 1300 is skipped and
			// 1301 counts.
			val threshold = now + 300L
			return timestamps.count { it > threshold }
		}

		/** Same count under the name the diagnosis uses. */
		@JvmStatic
		fun countAfter(timestamps: List<Long>, now: Long): Int = countInFuture(timestamps, now)

		/** Same test as isInFuture, under the name the diagnosis uses. */
		@JvmStatic
		fun isStale(timestamp: Long, now: Long): Boolean = isInFuture(timestamp, now)

		@JvmStatic
		fun findCheck(code: String): RepairCheck? {
			// Matches codes exactly and case-sensitively; returns the first matching entry, or
			// null when no entry matches.
			return RepairCheck.entries.firstOrNull { it.code == code }
		}

		/** True when [timestamp] lies more than 300 units after [now]. */
		@JvmStatic
		fun isInFuture(timestamp: Long, now: Long): Boolean {
			// The test is strict, so with now = 1000 a timestamp of 1300 is false and 1301 is
			// true.
			return timestamp > now + 300L
		}
	}

	suspend fun checkEnvironment(): RepairEnvironment {
		// Without an application instance, returns NO_APPLICATION, not foreground and a zero
		// timestamp, without touching the lifecycle.
		val app = TaiwanCloudLibraryApplication.instance
			?: return RepairEnvironment(RepairEnvironmentStatus.NO_APPLICATION, false, 0L)
		// The lifecycle state may only be read on the main thread.
		val isForeground = withContext(Dispatchers.Main) {
			// Counts as foreground when the process is STARTED or RESUMED.
			ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
		}
		return withContext(Dispatchers.IO) {
			val status = if (currentUserId() != null) {
				RepairEnvironmentStatus.SIGNED_IN
			} else {
				RepairEnvironmentStatus.SIGNED_OUT
			}
			// The timestamp is in whole seconds, truncated from milliseconds.
			RepairEnvironment(status, isForeground, System.currentTimeMillis() / 1000L)
		}
	}

	/** The signed-in user's id, or null when nobody is signed in. */
	fun currentUserId(): String? {
		val account = TaiwanCloudLibraryApplication.instance?.accountState ?: return null
		val userId = account.userIdLive.value as String?
		if (account.signedIn.value == true && !userId.isNullOrEmpty()) {
			return userId
		}
		return null
	}

	fun getRepairManager(): RepairManager {
		// This fast path skips the lock once an instance exists; the block below checks again so
		// that two concurrent callers create only one manager.
		RepairManager.instance?.let { return it }
		return synchronized(RepairLiveOperations::class.java) {
			RepairManager.instance ?: RepairManager(
				RepairLiveOperations(),
				getStateStore(),
				getRepairHistory(),
			).also { RepairManager.instance = it }
		}
	}

	fun getStateStore(): RepairSessionStore {
		val context: Context = TaiwanCloudLibraryApplication.instance
		return RepairSessionStore.getInstance(DiagnosisPrefs(context))
	}

	fun getRepairHistory(): TaskGate = TaskGate.getInstance()

	suspend fun refetchBookshelf() = try {
		val result = RentalSyncRepository.getInstance().fetchRentingList()
		// A fetch that reports failure maps to null, the same as a thrown exception.
		if (result.success) result else null
	} catch (e: Exception) {
		Log.w("RepairLiveOperations", "refetchBookshelf failed: ${e.message}")
		null
	}

	/** Revalidates every library of [userId]; true only if all of them succeed. */
	suspend fun revalidateLibraries(userId: String): Boolean {
		val app = TaiwanCloudLibraryApplication.instance ?: return false
		@Suppress("UNCHECKED_CAST")
		val libraryIds = withContext(Dispatchers.IO, SiteIdLoader(app, userId, null) as suspend CoroutineScope.() -> List<String>)
		var allSucceeded = true
		// Every library is verified even after a failure, because the loop never stops early. The
		// result is the AND of all results, so an empty list yields true.
		for (libraryId in libraryIds) {
			val success = withContext(Dispatchers.IO) {
				LegacyLibraryResolver.verify(libraryId)
			}
			allSucceeded = allSucceeded && success
		}
		return allSucceeded
	}

	suspend fun refetchSync(userId: String): Boolean = try {
		// Runs a STANDARD sync and keeps only its success flag.
		SyncManager.getInstance().syncAccount(userId, SyncMode.STANDARD).success
	} catch (e: Exception) {
		Log.w("RepairLiveOperations", "refetchSync failed: ${e.message}")
		false
	}

	suspend fun retryOpenBook(bookId: String?): OpenBook = try {
		val manager = OpenBookSyncManager.getInstance()
		// Runs on the manager's own dispatcher rather than on IO.
		withContext(manager.dispatcher) {
			manager.openBook(bookId)
		}
	} catch (e: Exception) {
		Log.w("RepairLiveOperations", "retryOpenBook failed: ${e.message}")
		OpenBook(0, 0, 0, 1)
	}

	suspend fun revalidateBindings(userId: String): Boolean = try {
		val manager = BindingManager.getInstance()
		val result = withContext(Dispatchers.IO) {
			manager.revalidateForRepair(userId)
		}
		// Succeeds when no attempt failed; zero attempts also gives true.
		result.succeeded >= result.attempted
	} catch (e: Exception) {
		Log.w("RepairLiveOperations", "revalidateBindings failed: ${e.message}")
		false
	}

	suspend fun uploadReadingLogs(): ReadingLogsUploadResult = try {
		ReadingLogSync.getInstance().uploadReadingLogs(true)
	} catch (e: Exception) {
		Log.w("RepairLiveOperations", "uploadReadingLogs failed: ${e.message}")
		ReadingLogsUploadResult(0, 0, false)
	}

	suspend fun uploadSync(userId: String): SyncUploadResult = try {
		// Unlike refetchSync, this uses REPAIR_FULL_UPLOAD and returns the whole result.
		SyncManager.getInstance().syncAccount(userId, SyncMode.REPAIR_FULL_UPLOAD)
	} catch (e: Exception) {
		Log.w("RepairLiveOperations", "uploadSync failed: ${e.message}")
		SyncUploadResult(0, 1, 0, false)
	}
}
