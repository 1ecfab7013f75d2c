/*
 * Describes one chateaux entry by id, release, order, name and region, plus its profile.
 */
package tw.zallevia.voler.protocols

data class TclChateauxPayloadItem(
    val id: String,
    val release: Int,
    val order: Int,
    val name: String,
    val region: String,

    val profile: TclChateauxProfile,
)
