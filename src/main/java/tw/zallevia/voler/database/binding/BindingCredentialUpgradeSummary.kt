/*
 * Holds three tallies, upgraded, purged and deferred, each starting at zero.
 */
package tw.zallevia.voler.database.binding

data class BindingCredentialUpgradeSummary(
    val upgraded: Int = 0,
    val purged: Int = 0,
    val deferred: Int = 0
)
