/*
 * Requires image URL and header; author, intros and bookId may be null.
 */
package tw.zallevia.voler.models

data class ExhibitionConspicuousModel(
    val imageUrl: String,
    val header: String,
    val author: String?,
    val intro: String?,
    val bookId: String?,
    val creatorIntro: String?
)
