/*
 * Theme books payload: an optional conspicuous book plus a list of book entries.
 */
package tw.zallevia.voler.protocols

data class TclThemeBooksPayloadItem(
    val conspicuousBook: TclConspicuousBook?,
    val books: List<TclThemeBooksItem>,
)
