/*
 * Upgrades stored binding credentials, then runs UpgradeSiteAccountIdsTask on the
 * OpenBookSyncManager's dispatcher; only the first step is best effort.
 */
package app.controller

import android.util.Log
import app.sync.OpenBookSyncManager
import app.sync.UpgradeSiteAccountIdsTask
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.withContext
import tw.zallevia.voler.TaiwanCloudLibraryApplication

/**
 * 綁定升級協程。
 * 責任：升級已儲存的綁定憑證，再於同步管理器的 dispatcher 上執行站台帳號升級。
 */
class BindingUpgradeCoroutine(
    private val application: TaiwanCloudLibraryApplication,
) {
    suspend fun execute() {
        // Local binding upgrade scan (best effort)
        try {
            application.bindingRepository.upgradeStoredCredentials()
        } catch (e: Exception) {
            // Only the exception class name is logged and the exception goes to Crashlytics;
            // execution still continues to the site account step.
            Log.w("TaiwanCloudLibraryApp", "binding upgrade scan failed: ${e.javaClass.simpleName}")
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        val syncManager = OpenBookSyncManager.getInstance()
        // Nothing catches this step, so its exceptions reach the caller.
        withContext(syncManager.dispatcher) { UpgradeSiteAccountIdsTask(syncManager)() }
    }
}
