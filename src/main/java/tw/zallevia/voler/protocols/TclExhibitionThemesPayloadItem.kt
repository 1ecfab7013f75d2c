/*
 * Carries the mutable list of themes from an exhibition themes reply.
 */
package tw.zallevia.voler.protocols

data class TclExhibitionThemesPayloadItem(
    val themes: MutableList<TclExhibitionThemesItem>
)
