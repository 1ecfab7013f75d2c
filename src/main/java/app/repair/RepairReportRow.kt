/*
 * One label and value pair shown as a repair report row.
 */
package app.repair

data class RepairReportRow(
    val label: String,
    val value: String,
    /** 该行是否需要关注。 */
    val isAttention: Boolean,
)
