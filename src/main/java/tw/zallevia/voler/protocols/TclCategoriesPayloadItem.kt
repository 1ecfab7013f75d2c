/*
 * Category trees for one site, kept separately for book and magazine.
 */
package tw.zallevia.voler.protocols

data class TclCategoriesPayloadItem(
    val siteId: String,
    val book: List<TclCategoriesNodeModel>,
    val magazine: List<TclCategoriesNodeModel>,
)
