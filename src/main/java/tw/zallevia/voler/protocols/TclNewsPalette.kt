/*
 * Named colors whose keys limit which run colors validate natively.
 */
package tw.zallevia.voler.protocols

data class TclNewsPalette(
    val colors: Map<String, String>,
    val page: TclNewsPageColors? = null,
)
