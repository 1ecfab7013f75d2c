/*
 * Sorts migrations by start version, then by end version.
 */
package app.database

internal class Migration(
    val from: String,
    val startVersion: Int,
    val endVersion: Int,
    val to: String
) : Comparable<Migration> {

    override fun compareTo(other: Migration) =
        (startVersion - other.startVersion).
            takeUnless {
                // Equal start versions fall through to the end versions, so a migration 3→4 sorts
                // before 3→5.
                it == 0
            } ?: (endVersion - other.endVersion)
}
