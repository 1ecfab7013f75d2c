/*
 * Loads the items for one exhibition tab from the protocol API and passes them to
 * ExhibitionViewModel.publishThemeItems. Each item is a pair of an id string and a title with an
 * optional intro.
 */
package app.book

import tw.zallevia.voler.enums.ExhibitionTheme
import tw.zallevia.voler.protocols.TclProtocolApi

suspend fun loadExhibitionItems(theme: ExhibitionTheme, viewModel: ExhibitionViewModel) {
    when (theme) {
        ExhibitionTheme.Theme -> {
            val resp = TclProtocolApi.retrofitService.getExhibitionThemes()
            // An unsuccessful response or a missing payload publishes nothing, so the view keeps
            // its previous items.
            if (resp.success) {
                val items = resp.payload?.themes?.map { it.id.toString() to (it.title to it.intro) }
                items?.let { viewModel.publishThemeItems(ExhibitionTheme.Theme, it) }
            }
        }
        ExhibitionTheme.Choice -> {

        }
        ExhibitionTheme.Creator -> {
            val resp = TclProtocolApi.retrofitService.getCreators()
            if (resp.success) {
                // Creators have no intro, so the second element is always null.
                val items = resp.payload?.creators?.map { it.id.toString() to (it.authorName to null) }
                items?.let { viewModel.publishThemeItems(ExhibitionTheme.Creator, it) }
            }
        }
    }
}
