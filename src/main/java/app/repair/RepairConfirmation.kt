/*
 * Describes what a repair confirmation shows: trigger, items, what will and won't be done, and
 * warnings.
 */
package app.repair

data class RepairConfirmation(
    val trigger: RepairTrigger,
    val title: String,
    val intro: String,
    val repairItems: List<String>,
    val otherIssuesNote: String?,
    val willDo: List<String>,
    val willNotDo: List<String>,
    val warnings: ArrayList<String>,
)
