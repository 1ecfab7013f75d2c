/*
 * Backs a library home screen with a loading flag and five lazily created LiveData holders for
 * banners and for new-arrival and weekly-popular books and magazines. fetchIfOnline checks the
 * active network's transports. If one fits, a single viewModelScope coroutine runs the banner,
 * new-arrival and popular loads one after another, then clears the flag. Each load calls the
 * protocol service and keeps at most six items per list, mapped to grid items. A failed call, a
 * false success flag or a missing payload sets an empty list instead, so observers never keep
 * stale content from that list.
 */
package app.book

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.BookType
import tw.zallevia.voler.enums.Periodicity
import tw.zallevia.voler.models.BookGridItemModel
import tw.zallevia.voler.protocols.TclBannerItem
import tw.zallevia.voler.protocols.TclProtocolApi

class BookHomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each holder is a Lazy, so the first `.value` creates the MutableLiveData and `.value.value`
     * reads or writes its content. Every holder reads null until something sets it.
     */
    val loading: Lazy<MutableLiveData<Boolean>> = lazy { MutableLiveData<Boolean>() }
    val banners: Lazy<MutableLiveData<List<TclBannerItem>?>> = lazy { MutableLiveData<List<TclBannerItem>?>() }
    val popularBooks: Lazy<MutableLiveData<List<BookGridItemModel>?>> = lazy { MutableLiveData<List<BookGridItemModel>?>() }
    val popularMagazines: Lazy<MutableLiveData<List<BookGridItemModel>?>> = lazy { MutableLiveData<List<BookGridItemModel>?>() }
    val newArrivalBooks: Lazy<MutableLiveData<List<BookGridItemModel>?>> = lazy { MutableLiveData<List<BookGridItemModel>?>() }
    val newArrivalMagazines: Lazy<MutableLiveData<List<BookGridItemModel>?>> = lazy { MutableLiveData<List<BookGridItemModel>?>() }

    /**
     * Sets banners to the payload's banners only when the call reports success and carries a
     * payload. Every other outcome, including a thrown exception, sets an empty list.
     */
    private suspend fun loadBanners(libId: String) {
        try {
            val result = TclProtocolApi.retrofitService.getBanners(libId)
            if (result.success) {
                val payload = result.payload
                if (payload != null) {
                    banners.value.value = payload.banners
                } else {
                    banners.value.value = emptyList()
                }
            } else {
                banners.value.value = emptyList()
            }
        } catch (ignored: java.lang.Exception) {
            banners.value.value = emptyList()
        }
    }

    /**
     * Runs the book request and then the magazine request. Each result goes to its own holder.
     */
    private suspend fun loadNewArrivals(libId: String) {
        try {
            // Both requests use the same endpoint and differ only in the book-type value passed.
            val t = TclProtocolApi.retrofitService.getNewArrival(libId, BookType.Book.value)
            if (t.success) {
                val payload = t.payload
                if (payload != null) {
                    // Keeps the first six entries in response order: 10 results give 6 grid items,
                    // 3 give 3.
                    newArrivalBooks.value.value = payload.books.take(6).map {
                        BookGridItemModel(it.bookId, it.title, it.coverImageUrl)
                    }
                } else {
                    newArrivalBooks.value.value = emptyList()
                }
            } else {
                newArrivalBooks.value.value = emptyList()
            }
        } catch (ignored: java.lang.Exception) {
            newArrivalBooks.value.value = emptyList()
        }

        // Has its own try block, so a failed book request still lets the magazine request run.
        try {
            val t = TclProtocolApi.retrofitService.getNewArrival(libId, BookType.Magazine.value)
            if (t.success) {
                val payload = t.payload
                if (payload != null) {
                    newArrivalMagazines.value.value = payload.books.take(6).map {
                        BookGridItemModel(it.bookId, it.title, it.coverImageUrl)
                    }
                } else {
                    newArrivalMagazines.value.value = emptyList()
                }
            } else {
                newArrivalMagazines.value.value = emptyList()
            }
        } catch (ignored: java.lang.Exception) {
            newArrivalMagazines.value.value = emptyList()
        }
    }

    /**
     * Has the same structure as loadNewArrivals. It asks for weekly popularity, and books and
     * magazines again fail on their own.
     */
    private suspend fun loadPopular(libId: String) {
        try {
            val t = TclProtocolApi.retrofitService.getPopular(libId, BookType.Book.value, Periodicity.Weekly.value)
            if (t.success) {
                val payload = t.payload
                if (payload != null) {
                    popularBooks.value.value = payload.books.take(6).map {
                        BookGridItemModel(it.bookId, it.title, it.coverImageUrl)
                    }
                } else {
                    popularBooks.value.value = emptyList()
                }
            } else {
                popularBooks.value.value = emptyList()
            }
        } catch (ignored: java.lang.Exception) {
            popularBooks.value.value = emptyList()
        }

        try {
            val t = TclProtocolApi.retrofitService.getPopular(libId, BookType.Magazine.value, Periodicity.Weekly.value)
            if (t.success) {
                val payload = t.payload
                if (payload != null) {
                    popularMagazines.value.value = payload.books.take(6).map {
                        BookGridItemModel(it.bookId, it.title, it.coverImageUrl)
                    }
                } else {
                    popularMagazines.value.value = emptyList()
                }
            } else {
                popularMagazines.value.value = emptyList()
            }
        } catch (ignored: java.lang.Exception) {
            popularMagazines.value.value = emptyList()
        }
    }

    /**
     * Sets loading to true and starts the three loads only when the active network has cellular,
     * Wi-Fi or ethernet transport. Loading is set back to false at the end of the launched
     * coroutine, or right away on any path that skips the launch.
     */
    fun fetchIfOnline(siteId: String) {
        // Is set before any check, so observers see true briefly even when the device turns out to
        // be offline.
        this.loading.value.value = true
        // Records whether the coroutine has taken over clearing the flag. The finally block clears
        // it only on paths that never launched.
        var launched = false
        try {
            // When the application instance is null, the let block is skipped and nothing is
            // launched.
            val app = TaiwanCloudLibraryApplication.instance
            app?.let {
                val cm = it.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // With no active network the capabilities come back null, and no load starts.
                val n = cm.getNetworkCapabilities(cm.activeNetwork)
                if (n != null) {
                    if (n.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || n.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || n.hasTransport(
                            NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        // Runs the loads in sequence, banners first, so lists fill in that order
                        // while loading stays true.
                        viewModelScope.launch {
                            loadBanners(siteId)
                            loadNewArrivals(siteId)
                            loadPopular(siteId)
                            // Each load catches its own exceptions, so this line is reached even
                            // after every request has failed.
                            loading.value.value = false
                        }
                        launched = true
                    }
                }
            }
        } catch (ignored: java.lang.Exception) {

        } finally {
            // Also covers exceptions from the connectivity lookup, which the empty catch swallows.
            if (!launched) this.loading.value.value = false
        }
    }
}
