/*
 * Category tree node; nodes holds child nodes recursively and may be null.
 */
package tw.zallevia.voler.protocols

data class TclCategoriesNodeModel(
    val id: String,
    val name: String,
    val nodes: List<TclCategoriesNodeModel>?,
)
