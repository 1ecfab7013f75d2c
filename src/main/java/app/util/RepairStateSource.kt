package app.util

/** Where the diagnosis' last-repair fact comes from: app.repair.Recorded, none, or signed out. */
abstract class RepairStateSource
