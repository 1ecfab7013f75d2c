package app.book

import app.repair.DiagnosisResult
import app.repair.DiagnosisSummary

/**
 * A diagnosis state whose data-class equality compares both result and summary.
 */
data class FinishedResult(
    val result: DiagnosisResult,
    val summary: DiagnosisSummary
) : CaptchaStateBase()
