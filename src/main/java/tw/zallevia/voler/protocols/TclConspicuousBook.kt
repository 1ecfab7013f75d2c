/*
 * Describes one book in detail: title, optional credits, publishing data, layout, intro, contents,
 * cover URLs and an audio flag.
 */
package tw.zallevia.voler.protocols

data class TclConspicuousBook (
  val bookId: String,
  val bookTitle: String,
  val articleAuthor: String?,
  val pictureAuthor: String?,
  val translator: String?,
  val publishDate: String?,
  val isbn: String?,
  val pageLayout: String?,
  val coverImageUrl: TclCoverImageUrl,
  val intro: String?,
  val toc: String?,
  val hasAudio: Boolean,
)
