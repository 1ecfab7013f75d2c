/*
 * Immutable record of one site binding: identifier, sort order, name, region, profile and whether
 * it is bound.
 */
package tw.zallevia.voler.models

data class SiteBindingModel(
    val id: String,
    val order: Int,
    val name: String,
    val region: String,
    val profile: String,
    val bound: Boolean
)
