package app.sync

/**
 * Trusted-time baselines tied to a boot id, with a verified flag.
 */
data class SyncState(
    val schemaVersion: Int,
    var baseTrusted: Long,
    var baseMono: Long,
    var baseCt: Long,
    var bootId: String,
    var verified: Boolean,
) {
    /**
     * Prints the label "State" rather than the class name, with every field listed.
     */
    override fun toString(): String =
        "State(schemaVersion=$schemaVersion, baseTrusted=$baseTrusted, baseMono=$baseMono, baseCt=$baseCt, bootId=$bootId, verified=$verified)"
}
