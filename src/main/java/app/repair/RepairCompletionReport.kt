/*
 * Holds how a repair result is presented: headline, message, level, rows and follow-up flags.
 */
package app.repair

data class RepairCompletionReport(
    val headline: String,
    val message: String,
    val level: ReportSeverity,
    val rows: ArrayList<RepairReportRow>,
    val rerunNote: String,
    val replacedLocalData: Boolean,
    val needsVerification: Boolean,
)
