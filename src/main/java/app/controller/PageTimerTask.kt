package app.controller

import app.sync.SyncManager
import java.util.TimerTask

/**
 * Timer task over a target, selected by [mode]:
 *   1 — the application's sync timer: runs the periodic reading-data sync (not forced; it
 *       checks sign-in, network and the auto-sync setting itself).
 */
class PageTimerTask(
    private val target: Any,
    private val mode: Int,
) : TimerTask() {
    override fun run() {
        when (mode) {
            1 -> (target as SyncManager).runPeriodicSync(false, null)
        }
    }
}
