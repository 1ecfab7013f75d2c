/*
 * Holds a book's metadata, with page count kept as text and audioCode optional.
 */
package tw.zallevia.voler.models

data class BookJsonMetaItemsModel(
    val title: String,
    val pageCount: String,
    val pageDirection: String,
    val trialRange: String,
    val audioCode: String?
)
