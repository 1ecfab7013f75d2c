/*
 * Loads the library home screen for one site. fetch starts one coroutine that calls the banner,
 * popular and new-arrival endpoints in turn. Each result is posted into its own LiveData for the
 * screen to observe. Any list whose request fails receives an empty list instead. isProcessing is
 * set before the sequence and cleared after it.
 */
package tw.zallevia.voler.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import tw.zallevia.voler.cores.Utility
import tw.zallevia.voler.enums.BookType
import tw.zallevia.voler.enums.Periodicity
import tw.zallevia.voler.models.BookGridItemModel
import tw.zallevia.voler.protocols.TclBannerItem
import tw.zallevia.voler.protocols.TclProtocolApi

class LibraryViewModel(application: Application): AndroidViewModel(application) {
    /**
     * Each LiveData is created on first access through lazy and holds no value until fetch posts
     * one.
     */
    val isProcessing by lazy { MutableLiveData<Boolean>() }
    val banners by lazy { MutableLiveData<List<TclBannerItem>>() }
    val popularBooks by lazy { MutableLiveData<List<BookGridItemModel>>() }
    val popularMagazines by lazy { MutableLiveData<List<BookGridItemModel>>() }
    val newArrivalBooks by lazy { MutableLiveData<List<BookGridItemModel>>() }
    val newArrivalMagazines by lazy { MutableLiveData<List<BookGridItemModel>>() }

    /**
     * Returns at once, because the requests run in viewModelScope and are cancelled when the
     * ViewModel is cleared. When no network is available, nothing is launched and no list is
     * posted.
     */
    fun fetch(siteId: String) {
        isProcessing.postValue(true)
        try {
            // The steps run one after another inside a single coroutine, so isProcessing turns
            // false only after the last new-arrival request has finished or failed.
            if (Utility.isNetworkAvailable()) viewModelScope.launch {
                getBanners(siteId)
                getPopular(siteId)
                getNewArrival(siteId)
                isProcessing.postValue(false)
            } else isProcessing.postValue(false)
        } catch (e: Exception) { }
    }

    /**
     * An unsuccessful response, a null payload and a thrown exception all post an empty list, so
     * observers get a value in every outcome of the request.
     */
    private suspend fun getBanners(siteId: String) {
        try {
            val response = TclProtocolApi.retrofitService.getBanners(siteId)
            if (response.success) {
                val payload = response.payload
                if (payload != null) banners.postValue(payload.banners)
                else banners.postValue(listOf())
            }
            else banners.postValue(listOf())
        } catch (e: Exception) {
            banners.postValue(listOf())
        }
    }

    private suspend fun getPopular(siteId: String) {
        // books.
        try {
            // Popular books are requested for the weekly period. The magazine block below repeats
            // the same steps with the magazine type and posts to its own field.
            val response = TclProtocolApi.retrofitService.getPopular(siteId, BookType.Book.value, Periodicity.Weekly.value)
            if (response.success) {
                val payload = response.payload
                // Keeps at most the first six books and copies only id, title and cover URL into
                // grid items. A payload of 20 books yields 6 items, and one of 4 yields 4.
                if (payload != null) popularBooks.postValue(payload.books.take(6).map { BookGridItemModel(bookId = it.bookId, title = it.title, coverImageUrl = it.coverImageUrl) })
                else popularBooks.postValue(listOf())
            }
            else popularBooks.postValue(listOf())
        } catch (e: Exception) {
            popularBooks.postValue(listOf())
        }
        // magazines.
        try {
            val response = TclProtocolApi.retrofitService.getPopular(siteId, BookType.Magazine.value, Periodicity.Weekly.value)
            if (response.success) {
                val payload = response.payload
                if (payload != null) popularMagazines.postValue(payload.books.take(6).map { BookGridItemModel(bookId = it.bookId, title = it.title, coverImageUrl = it.coverImageUrl) })
                else popularMagazines.postValue(listOf())
            }
            else popularMagazines.postValue(listOf())
        } catch (e: Exception) {
            popularMagazines.postValue(listOf())
        }
    }

    private suspend fun getNewArrival(siteId: String) {
        // books.
        try {
            // Same pattern as getPopular but with no periodicity argument. Books are fetched
            // before magazines, and each has its own empty-list fallback.
            val response = TclProtocolApi.retrofitService.getNewArrival(siteId, BookType.Book.value)
            if (response.success) {
                val payload = response.payload
                if (payload != null) newArrivalBooks.postValue(payload.books.take(6).map { BookGridItemModel(bookId = it.bookId, title = it.title, coverImageUrl = it.coverImageUrl) })
                else newArrivalBooks.postValue(listOf())
            }
            else newArrivalBooks.postValue(listOf())
        } catch (e: Exception) {
            newArrivalBooks.postValue(listOf())
        }
        // magazines.
        try {
            val response = TclProtocolApi.retrofitService.getNewArrival(siteId, BookType.Magazine.value)
            if (response.success) {
                val payload = response.payload
                if (payload != null) newArrivalMagazines.postValue(payload.books.take(6).map { BookGridItemModel(bookId = it.bookId, title = it.title, coverImageUrl = it.coverImageUrl) })
                else newArrivalMagazines.postValue(listOf())
            }
            else newArrivalMagazines.postValue(listOf())
        } catch (e: Exception) {
            newArrivalMagazines.postValue(listOf())
        }
    }
}
