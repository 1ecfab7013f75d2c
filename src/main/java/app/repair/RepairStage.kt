package app.repair

/** How far a repair session got, in order; a stage before CLEARED is a repair still in progress. */
enum class RepairStage(val rawValue: String) {
    DIAGNOSED("diagnosed"),
    AUTH_REFRESHED("auth_refreshed"),
    UPLOADED("uploaded"),
    CLEARED("cleared"),
}
