/*
 * Holds an immutable snapshot of everything the diagnosis reads. This covers generation time and
 * zone offset, app and platform identity, and a hashed account prefix. It also covers sign-in and
 * trusted-time state with clock offset, and sync settings with connectivity. It records pending
 * bookmark and footprint upload counts with their oldest timestamps and resend state, plus
 * open-book queue health. It holds local bookshelf, footprint and bookmark totals, including
 * future-dated entries and payload anomalies, and orphan book folders by count and bytes. Finally,
 * it carries API key expiry, emergency mode, per-site binding facts and the last repair state.
 * Only the two version fields have defaults; every other value must be supplied when the snapshot
 * is built.
 */
package app.repair

import app.util.RepairStateSource

/** 事實層 — 診斷的輸入；純快照。 */
data class DiagnosisFacts(
    val generatedAtSeconds: Long,
    val timeZoneOffsetSeconds: Int,
    val appVersion: String = "5.4.1",
    val appBuild: String = "2026112610",
    val platformDescription: String,
    /** accountId 的雜湊前綴。 */
    val accountIdHashPrefix: String,
    val isSignedIn: Boolean,
    val isTrustedTimeVerified: Boolean,
    val clockOffsetSeconds: Double,
    val autoSyncEnabled: Boolean,
    val cellularSyncEnabled: Boolean,
    val connectivity: NetworkType,
    val rawLastSyncTimestamp: Long,
    val latestReadingActivitySeconds: Long,
    val earliestReadingActivitySeconds: Long,
    val pendingBookmarkCount: Int,
    val oldestPendingBookmarkSeconds: Long,
    val pendingFootprintCount: Int,
    val oldestPendingFootprintSeconds: Long,
    val resendingFootprintCount: Int,
    val isPendingUploadBaselineReliable: Boolean,
    val openBookQueueCount: Int,
    val openBookStalledCount: Int,
    val openBookDroppedCount: Int,
    val bookshelfCount: Int,
    /** 書櫃清單是否可查。 */
    val bookshelfListAvailable: Boolean,
    val footprintCount: Int,
    val futureFootprintCount: Int,
    val bookmarkCount: Int,
    val futureBookmarkCount: Int,
    val bookmarkPayloadAnomalyCount: Int,
    val orphanBookFolderCount: Int,
    val orphanBookFolderBytes: Long,
    val apiKeyState: ExpiryState,
    val isEmergencyMode: Boolean,
    val bindings: List<DiagnosisBindingFact>,
    val lastRepair: RepairStateSource,
) {
    /**
     * Lists every property in declaration order, and the account appears only as
     * accountIdHashPrefix. A newly added property must be appended here by hand, or it will be
     * missing from the output. Bindings and lastRepair print through their own toString.
     */
    override fun toString(): String =
        "DiagnosisFacts(generatedAtSeconds=$generatedAtSeconds, timeZoneOffsetSeconds=$timeZoneOffsetSeconds, " +
            "appVersion=$appVersion, appBuild=$appBuild, platformDescription=$platformDescription, " +
            "accountIdHashPrefix=$accountIdHashPrefix, isSignedIn=$isSignedIn, " +
            "isTrustedTimeVerified=$isTrustedTimeVerified, clockOffsetSeconds=$clockOffsetSeconds, " +
            "autoSyncEnabled=$autoSyncEnabled, cellularSyncEnabled=$cellularSyncEnabled, " +
            "connectivity=$connectivity, rawLastSyncTimestamp=$rawLastSyncTimestamp, " +
            "latestReadingActivitySeconds=$latestReadingActivitySeconds, " +
            "earliestReadingActivitySeconds=$earliestReadingActivitySeconds, " +
            "pendingBookmarkCount=$pendingBookmarkCount, oldestPendingBookmarkSeconds=$oldestPendingBookmarkSeconds, " +
            "pendingFootprintCount=$pendingFootprintCount, oldestPendingFootprintSeconds=$oldestPendingFootprintSeconds, " +
            "resendingFootprintCount=$resendingFootprintCount, " +
            "isPendingUploadBaselineReliable=$isPendingUploadBaselineReliable, " +
            "openBookQueueCount=$openBookQueueCount, openBookStalledCount=$openBookStalledCount, " +
            "openBookDroppedCount=$openBookDroppedCount, bookshelfCount=$bookshelfCount, bookshelfListAvailable=$bookshelfListAvailable, footprintCount=$footprintCount, " +
            "futureFootprintCount=$futureFootprintCount, bookmarkCount=$bookmarkCount, " +
            "futureBookmarkCount=$futureBookmarkCount, bookmarkPayloadAnomalyCount=$bookmarkPayloadAnomalyCount, " +
            "orphanBookFolderCount=$orphanBookFolderCount, orphanBookFolderBytes=$orphanBookFolderBytes, " +
            "apiKeyState=$apiKeyState, isEmergencyMode=$isEmergencyMode, bindings=$bindings, lastRepair=$lastRepair)"
}
