/*
 * Holds the state for an exhibition screen that offers two themes, each with its own list of
 * units, and loads the books of the chosen unit. init records the site and an optional unit to
 * preselect, then posts the starting theme index. fetchUnit clears the unit list and selection,
 * loads the units for a theme and posts a unit index. fetchBooks reads unitOptions and
 * currentThemeIndex, so it needs init and a completed fetchUnit first. Every result reaches
 * observers through postValue, so it arrives asynchronously on the main thread.
 */
package tw.zallevia.voler.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import tw.zallevia.voler.cores.Utility
import tw.zallevia.voler.enums.ExhibitionTheme
import tw.zallevia.voler.models.BookGridItemModel
import tw.zallevia.voler.models.ExhibitionConspicuousModel
import tw.zallevia.voler.protocols.TclProtocolApi

class ExhibitionViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Set only by init; fetchBooks (Creator branch) and allow read it, so init must run before
     * either.
     */
    private lateinit var siteId: String
    /**
     * Unit to preselect on the next successful unit load; cleared once used, so later theme
     * switches start at index 0.
     */
    private var defaultUnitId: String? = null

    /**
     * currentThemeIndex holds a position in this list, so Theme is 0 and Creator is 1; each pair
     * is a theme code and its display label.
     */
    val themeOptions = listOf(
        Pair(ExhibitionTheme.Theme.code, "主題書展"),
        Pair(ExhibitionTheme.Creator.code, "作家專區")
    )

    val currentThemeIndex: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }

    val currentUnitIndex: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }

    /**
     * Each entry is (unit id as a string, (title, intro)); Creator entries always carry a null
     * intro.
     */
    val unitOptions: MutableLiveData<List<Pair<String, Pair<String?, String?>>>> by lazy {
        MutableLiveData<List<Pair<String, Pair<String?, String?>>>>()
    }

    /**
     * Featured item shown with the grid: either a highlighted book or a creator profile.
     */
    val conspicuous: MutableLiveData<ExhibitionConspicuousModel> by lazy {
        MutableLiveData<ExhibitionConspicuousModel>()
    }

    val books: MutableLiveData<List<BookGridItemModel>> by lazy {
        MutableLiveData<List<BookGridItemModel>>()
    }

    /**
     * indexOfFirst yields -1 if the theme's code is missing from themeOptions.
     */
    fun init(siteId: String, themeId: ExhibitionTheme, unitId: String?) {
        this.siteId = siteId
        this.defaultUnitId = unitId
        this.currentThemeIndex.postValue(
            themeOptions.indexOfFirst { it.first == themeId.code }
        )
    }

    /**
     * Posts only on a real change, so picking the current theme again triggers nothing;
     * currentThemeIndex must already hold a value, which init supplies.
     */
    fun changeThemeIndex(index: Int) {
        if (this.currentThemeIndex.value!! != index)
            this.currentThemeIndex.postValue(index)
    }

    /**
     * currentUnitIndex first gets a value from fetchUnit's -1 reset, so this needs fetchUnit to
     * have run.
     */
    fun changeUnitIndex(index: Int) {
        if (this.currentUnitIndex.value!! != index)
            this.currentUnitIndex.postValue(index)
    }

    /**
     * The -1 index and empty list are posted before loading, so observers see no selection while
     * the request runs; when offline the method returns and leaves this empty state.
     */
    fun fetchUnit(theme: ExhibitionTheme) {

        this.currentUnitIndex.postValue(-1)
        this.unitOptions.postValue(listOf())

        try {
            if (!Utility.isNetworkAvailable()) {
                return
            }

            // Launched in viewModelScope, so the request is cancelled when the ViewModel is
            // cleared.
            viewModelScope.launch {
                
                try {
                when(theme) {
                    ExhibitionTheme.Theme -> {
                        val response = TclProtocolApi.retrofitService.getExhibitionThemes()

                        if (response.success) {
                            if (response.payload != null) {

                                var items = arrayOf<Pair<String, Pair<String?, String?>>>()

                                for (item in response.payload!!.themes) {
                                    items += Pair(
                                        item.id.toString(),
                                        Pair(item.title, item.intro)
                                    )
                                }

                                // Posted before the index, so when an index observer runs,
                                // unitOptions.value already holds the new list.
                                unitOptions.postValue(items.toList())

                                var currentIndex = 0

                                // Example: ids "3","7","9" with defaultUnitId "7" give index 1;
                                // with "5", indexOfFirst gives -1 and maxOf turns it into 0.
                                defaultUnitId?.also { unitId ->
                                    currentIndex = maxOf(
                                        items.indexOfFirst { it.first == unitId },
                                        0
                                    )
                                    defaultUnitId = null
                                }

                                currentUnitIndex.postValue(currentIndex)
                            }
                        }
                    }
                    // Mirrors the Theme branch, but uses the creator's authorName as the title and
                    // supplies no intro.
                    ExhibitionTheme.Creator -> {
                        val response = TclProtocolApi.retrofitService.getCreators()

                        if (response.success) {
                            if (response.payload != null) {

                                var items = arrayOf<Pair<String, Pair<String?, String?>>>()

                                for (item in response.payload!!.creators) {
                                    items += Pair(
                                        item.id.toString(),
                                        Pair(item.authorName, null)
                                    )
                                }

                                unitOptions.postValue(items.toList())

                                var currentIndex = 0

                                defaultUnitId?.also { unitId ->
                                    currentIndex = maxOf(
                                        items.indexOfFirst { it.first == unitId },
                                        0
                                    )
                                    defaultUnitId = null
                                }

                                currentUnitIndex.postValue(currentIndex)
                            }
                        }
                    }
                }
                } catch (e: Exception) {}
            }
        } catch (e: Exception) {}
    }

    /**
     * unitIndex must be a valid position in the current unitOptions list; its id picks the unit to
     * load.
     */
    fun fetchBooks(unitIndex: Int) {
        val unitId = this.unitOptions.value!![unitIndex].first

        try {
            if (!Utility.isNetworkAvailable()) {
                return
            }

            viewModelScope.launch {

                try {
                // The theme is read when the coroutine runs, and its code decides which endpoint
                // is called.
                val currentThemeId = themeOptions[currentThemeIndex.value!!].first

                if (currentThemeId == ExhibitionTheme.Theme.code) {
                    // Theme units are numeric, so the id string is converted with toInt; the
                    // creator endpoint takes the site and id as strings.
                    val response = TclProtocolApi.retrofitService.getThemeBooks(unitId.toInt())

                    if (response.success) {
                        if (response.payload != null) {

                            // The featured book is optional; when it is absent, conspicuous keeps
                            // whatever value it held before.
                            response.payload!!.conspicuousBook?.also { book ->
                                conspicuous.postValue(ExhibitionConspicuousModel(
                                    book.coverImageUrl.medium,
                                    book.bookTitle,
                                    "文/" + book.articleAuthor,
                                    book.intro,
                                    book.bookId,
                                    null
                                ))
                            }

                            // A new list is built on each load, so the grid is replaced rather
                            // than appended to.
                            var items = arrayListOf<BookGridItemModel>()

                            for (item in response.payload!!.books) {
                                items.add(
                                    BookGridItemModel(
                                        item.bookId,
                                        item.title,
                                        item.coverImageUrl
                                    )
                                )
                            }

                            books.postValue(items.toList())
                        }
                    }
                }
                else if (currentThemeId == ExhibitionTheme.Creator.code) {
                    val response =
                        TclProtocolApi.retrofitService.getCreatorBooks(siteId, unitId)

                    if (response.success) {
                        if (response.payload != null) {

                            // The profile is used directly; its abstract goes in the last slot,
                            // and the author line, intro and book id stay null.
                            response.payload!!.profile.also { profile ->
                                conspicuous.postValue(ExhibitionConspicuousModel(
                                    profile.imageUrl,
                                    profile.mainTitle,
                                    null,
                                    null,
                                    null,
                                    profile.abstract
                                ))
                            }

                            var items = arrayListOf<BookGridItemModel>()

                            for (item in response.payload!!.books) {
                                items.add(
                                    BookGridItemModel(
                                        item.bookId,
                                        item.title,
                                        item.coverImageUrl
                                    )
                                )
                            }

                            books.postValue(items.toList())
                        }
                    }
                }
                } catch (e: Exception) {}
            }
        } catch (e: Exception) {}
    }

    /**
     * Returns false only when siteId equals the literal "oidc"; init must have set siteId first.
     */
    fun allow(): Boolean
    {
        return siteId != "oidc"
    }
}
