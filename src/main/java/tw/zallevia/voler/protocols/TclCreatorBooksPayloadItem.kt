/*
 * Pairs a creator's profile with a mutable list of that creator's books.
 */
package tw.zallevia.voler.protocols

data class TclCreatorBooksPayloadItem(
    val books: MutableList<TclCreatorBooksItem>,
    val profile: TclCreatorsItem
)
