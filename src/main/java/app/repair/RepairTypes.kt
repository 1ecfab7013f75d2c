/*
 * The repair vocabulary its callers use: why a repair started, the clear steps it records, how it
 * ended, why it stopped early, and what the run hands back to the screen.
 */
package app.repair

/** Why the repair was started; rawValue is what the session and last-result records store. */
enum class RepairTrigger(val rawValue: String) {
    ACCOUNT_CHANGED("account_changed"),
    DIAGNOSIS("diagnosis"),
    FORCED("forced");

    companion object {
        fun fromRawValue(raw: String?): RepairTrigger? = entries.firstOrNull { it.rawValue == raw }
        fun fromRaw(raw: String?): RepairTrigger? = fromRawValue(raw)
    }
}

/** The clear steps of a repair, run in this order and recorded in the session's clearedItems. */
enum class RepairAction(val rawValue: String) {
    ClearFootprints("clear_footprints"),
    ClearReadingPositions("clear_reading_positions"),
    ClearReadingDuration("clear_reading_duration"),
    ClearReadingLogQueue("clear_reading_log_queue"),
    ClearSyncTime("clear_sync_time"),
}

/** What the repair confirmation does about one finding (RepairCheckViewModel). */
enum class RepairFindingAction { RECHECK_LATER, AUTOMATIC, CLEANUP, USER_ACTION, CONTACT_SUPPORT, INFORMATIONAL }

/** How a finished repair is recorded. */
enum class RepairResult(val rawValue: String) {
    COMPLETED("completed"),
    PARTIAL("partial"),
    NOT_CLEARED("not_cleared"),
}

enum class AbortReason { ACCOUNT_CHANGED, AUTHENTICATION_REQUIRED, LOCK_TIMEOUT, SYNC_IN_PROGRESS }

enum class AuthStatus { CONFIRMED, AUTHENTICATION_REQUIRED, UNCONFIRMED }

enum class ApiKeyStatus { VALID, EXPIRED, KEY_UNAVAILABLE, UNDETERMINED }

/** What one signed renting-list request says about the key. */
enum class ProbeVerdict { ACCEPTED, REJECTED, UNDETERMINED }

enum class RepairRejectReason { ALREADY_RUNNING, NOT_SIGNED_IN, READER_OPEN, NO_PENDING_DECISION }

/** The counts still unsent after the pre-repair uploads. */
data class PendingCounts(val syncItems: Int, val readingLogs: Int, val openBooks: Int)

/** What the repair fetched again from the server after clearing. */
data class RefetchResult(
    val progressFetched: Boolean,
    val bookshelfFetched: Boolean,
    val libraryListFetched: Boolean,
    val libraryDetailsFetched: Boolean,
)

sealed class RepairRunResult
internal class RepairFinished(val completion: RepairCompletion) : RepairRunResult()
class DecisionRequired(val counts: PendingCounts) : RepairRunResult()
class RepairRejected(val reason: RepairRejectReason) : RepairRunResult()

/** The checks of a diagnosis run, by the code they are stored under. */
enum class RepairCheck(val code: String) {
    ENVIRONMENT("environment"),
    API_KEY("api_key"),
    BINDINGS("bindings"),
    RENTING_LIST("renting_list"),
    OPEN_BOOK("open_book"),
    READING_LOGS("reading_logs"),
    SYNC("sync"),
}

enum class RepairEnvironmentStatus { NO_APPLICATION, SIGNED_IN, SIGNED_OUT }

/** Whether someone is signed in, whether the app is in the foreground, and the time in seconds. */
data class RepairEnvironment(val status: RepairEnvironmentStatus, val isForeground: Boolean, val nowSeconds: Long)

/** How a repair run ended for the screen: finished, or waiting for the user on unsent data. */
sealed class RepairDecision

/** The state of the stored API key as the diagnosis reads it: Valid, Expired or Empty. */
abstract class ExpiryState

/** The level of a repair report, as its rows and headline show it. */
enum class ReportSeverity { NORMAL, WARNING, ABNORMAL }
