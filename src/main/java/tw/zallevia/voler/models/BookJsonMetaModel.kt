/*
 * Pairs book metadata with an optional table of contents made of string maps.
 */
package tw.zallevia.voler.models

data class BookJsonMetaModel(
    val meta: BookJsonMetaItemsModel,
    val toc: List<Map<String, String>>?,
)
