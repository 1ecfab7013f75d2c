/*
 * Loads an exhibition for the tab selected in the view model. The first value of the selected tab
 * is matched against theme codes, the matching API is called with id, and results go to two
 * LiveData holders: loadingLive receives the spotlight model and emptyLive receives the book grid.
 * Theme tabs parse id as an Int, while creator tabs send it with the view model's siteId.
 * Unsuccessful responses post nothing.
 */
package app.book

import tw.zallevia.voler.enums.ExhibitionTheme
import tw.zallevia.voler.models.BookGridItemModel
import tw.zallevia.voler.models.ExhibitionConspicuousModel
import tw.zallevia.voler.protocols.TclProtocolApi

class ExhibitionLoader(private val vm: ExhibitionViewModel, private val id: String) {

    suspend fun load() {
        val grid = vm.emptyLive
        val spotlight = vm.loadingLive
        // This throws if no tab index is selected. Any tab code other than the two handled below
        // leaves both LiveData holders untouched.
        val tabId = vm.tabs[vm.getSelectedIndex().value!!].first

        when (tabId) {
            ExhibitionTheme.Theme.code -> {
                val res = TclProtocolApi.retrofitService.getThemeBooks(id.toInt())
                if (res.success) {
                    val payload = res.payload ?: return
                    // The spotlight is posted only when a conspicuous book exists, but the grid
                    // below is posted either way.
                    payload.conspicuousBook?.let {
                        spotlight.value.postValue(
                            ExhibitionConspicuousModel(
                                it.coverImageUrl.medium,
                                it.bookTitle,
                                "文/${it.articleAuthor}",
                                it.intro,
                                it.bookId,
                                null,
                            )
                        )
                    }
                    grid.value.postValue(
                        payload.books.map { BookGridItemModel(it.bookId, it.title, it.coverImageUrl) }
                    )
                }
            }
            ExhibitionTheme.Creator.code -> {
                val res = TclProtocolApi.retrofitService.getCreatorBooks(vm.siteId!!, id)
                if (res.success && res.payload != null) {
                    val payload = res.payload
                    val profile = payload.profile
                    spotlight.value.postValue(
                        ExhibitionConspicuousModel(
                            profile.imageUrl,
                            profile.mainTitle,
                            null,
                            null,
                            null,
                            creatorIntro = profile.abstract,
                        )
                    )
                    grid.value.postValue(
                        payload.books.map { BookGridItemModel(it.bookId, it.title, it.coverImageUrl) }
                    )
                }
            }
        }
    }
}
