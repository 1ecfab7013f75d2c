/*
 * Builds a repair confirmation from a diagnosis result and drives one repair run through a state
 * flow. The init block classifies the active findings once. From them it derives a trigger, a list
 * of repairable items and a count of issues the repair cannot handle, and stores all of this in
 * report. The state flow starts as Confirming that report. startRepair then swaps the state to an
 * in-progress marker and hands the work to RepairRunner on the supplied scope.
 */
package app.book

import app.coroutine.CloseableScope
import app.diagnosis.findingDetail
import app.repair.DiagnosisFinding
import app.repair.DiagnosisResult
import app.repair.FetchMode
import app.repair.RepairFindingAction as RepairAction
import app.repair.RepairRunResult
import app.repair.RepairConfirmation
import app.repair.RepairManager
import app.repair.RepairRemedy
import app.repair.RepairTrigger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * result is read only while init builds report and is not kept as a property.
 */
class RepairCheckViewModel(
  result: DiagnosisResult,
  internal val store: RepairManager,
  internal val scope: CloseableScope
) {
  val report: RepairConfirmation

  /**
   * Volatile because it is written inside the launched coroutine and may be read from other
   * threads; it is true only while RepairRunner runs.
   */
  @JvmField
  @Volatile
  var running = false

  private val dispatcher: CoroutineDispatcher = Dispatchers.IO

  /** Set once a run has finished (RepairRunner). */
  @Volatile
  internal var repairFinished = false

  /**
   * The order of checks matters. An INDETERMINATE level wins over any remedy, so an INDETERMINATE
   * finding with an AUTOMATIC remedy maps to RECHECK_LATER. Any remedy not matched below falls
   * back to AUTOMATIC.
   */
  private fun actionFor(finding: DiagnosisFinding): RepairAction =
    when {
      finding.level == FetchMode.INDETERMINATE -> RepairAction.RECHECK_LATER
      finding.remedy == RepairRemedy.AUTOMATIC -> RepairAction.AUTOMATIC
      finding.remedy == RepairRemedy.CLEANUP -> RepairAction.CLEANUP
      finding.remedy == RepairRemedy.USER_ACTION -> RepairAction.USER_ACTION
      // A REPORT remedy becomes CONTACT_SUPPORT only when the level is ABNORMAL; otherwise it is
      // informational.
      finding.remedy == RepairRemedy.REPORT ->
        if (finding.level == FetchMode.ABNORMAL) {
          RepairAction.CONTACT_SUPPORT
        } else {
          RepairAction.INFORMATIONAL
        }

      else -> RepairAction.AUTOMATIC
    }

  init {
    // Checks only active findings with a non-NORMAL level. Any AUTOMATIC or CLEANUP remedy selects
    // DIAGNOSIS. Otherwise FORCED, offered even when nothing is wrong.
    val trigger = if (result.activeFindings.any {
        it.level != FetchMode.NORMAL && (it.remedy == RepairRemedy.AUTOMATIC ||
          it.remedy == RepairRemedy.CLEANUP)
      }
    ) {
      RepairTrigger.DIAGNOSIS
    } else {
      RepairTrigger.FORCED
    }
    val active = result.activeFindings
    // NORMAL findings are dropped first, so neither count below includes them. Example:
    // ABNORMAL/AUTOMATIC, ABNORMAL/REPORT and NORMAL/CLEANUP give a fixed size of 1 and a notFixed
    // size of 1.
    val activeIssues = active.filter { it.level != FetchMode.NORMAL }
    // Selected by remedy alone, unlike notFixed, which goes through actionFor, so an INDETERMINATE
    // level does not exclude a finding here.
    val fixed = activeIssues.filter {
      it.remedy == RepairRemedy.AUTOMATIC ||
        it.remedy == RepairRemedy.CLEANUP
    }
    // Counts only findings whose action is USER_ACTION or CONTACT_SUPPORT; INDETERMINATE findings
    // map to RECHECK_LATER and are left out.
    val notFixed = activeIssues.filter {
      actionFor(it) == RepairAction.USER_ACTION ||
        actionFor(it) == RepairAction.CONTACT_SUPPORT
    }
    val report = RepairConfirmation(
      trigger = trigger,
      title =
        when (trigger) {
          RepairTrigger.DIAGNOSIS -> "修復資料"
          RepairTrigger.FORCED, RepairTrigger.ACCOUNT_CHANGED -> "檢查未發現問題"
        },
      intro =
        when (trigger) {
          RepairTrigger.DIAGNOSIS -> "檢查發現 ${fixed.size} 項可以修復。"
          RepairTrigger.FORCED, RepairTrigger.ACCOUNT_CHANGED ->
            "這次檢查沒有發現問題。如果使用上仍有異常，" +
              "可以執行一次修復，以伺服器上的資料為準重新整理。"
        },
      repairItems =
        when (trigger) {
          // Each repairable finding becomes one line: its description, followed by a space and the
          // extra detail when findingDetail returns non-null.
          RepairTrigger.DIAGNOSIS -> fixed.map { finding ->
            val description = finding.describe()
            findingDetail(finding, result.facts)?.let {
              "$description $it"
            } ?: description
          }
          RepairTrigger.FORCED, RepairTrigger.ACCOUNT_CHANGED -> emptyList()
        },
      otherIssuesNote =
        if (notFixed.isEmpty()) {
          null
        } else {
          "另有 ${notFixed.size} 項修復無法處理，" +
            "請依檢查結果的說明進行。"
        },
      willDo = listOf(
        "先上傳尚未上傳的閱讀進度與書籤",
        "以伺服器上的資料為準，重新取得閱讀進度、書籤與書櫃",
        "清除書櫃以外的舊書檔與暫存檔案"
      ),
      willNotDo = listOf(
        "不會登出",
        "不會刪除書櫃中已下載的書",
        "不會改變閱讀設定"
      ),
      warnings = ArrayList()
    )
    this.report = report
  }

  /**
   * Declared after init because its initializer reads report, which is assigned only there.
   */
  internal val mutableState = MutableStateFlow<CaptchaEventBase>(
    Confirming(report)
  )
  val stateFlow: StateFlow<CaptchaEventBase> = mutableState

  fun startRepair(action: suspend (RepairManager) -> RepairRunResult) {
    // A repair that is already under way is not started twice.
    if (mutableState.value is CaptchaEventNone) {
      return
    }
    // The marker is set before launch, so a second call arriving before the coroutine starts
    // already sees it and returns.
    mutableState.value = CaptchaEventNone.INSTANCE
    scope.launch {
      running = true
      try {
        // The runner's result replaces the in-progress marker as the new state.
        RepairRunner(action, this@RepairCheckViewModel).run()
      } finally {
        // Cleared in finally, so running returns to false even when the runner throws or the
        // coroutine is cancelled.
        running = false
      }
    }
  }
}
