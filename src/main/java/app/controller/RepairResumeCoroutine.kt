/*
 * Resumes an interrupted repair through the RepairManager singleton's confirmPendingRepair; any
 * exception is logged and swallowed.
 */
package app.controller

import android.util.Log
import app.repair.RepairManager

/**
 * 修復恢復協程。
 * 責任：確認並恢復被中斷的修復任務；失敗只記錄，不拋出。
 */
class RepairResumeCoroutine {
    suspend fun execute() {
        try {
            val repairManager = RepairManager.getInstance()
            repairManager.confirmPendingRepair()
        } catch (e: Exception) {
            Log.e("TaiwanCloudLibrary", "Repair resume failed", e)
        }
    }
}
