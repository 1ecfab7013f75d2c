/*
 * Holds the popular-books screen state: a loading flag that starts as true and the list of grid
 * items. Each is created on first access.
 */
package app.book

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import tw.zallevia.voler.models.BookGridItemModel

class PopularBooksViewModel(application: Application) : AndroidViewModel(application) {
    val loadingLive by lazy { MutableLiveData(true) }
    val booksLive by lazy { MutableLiveData<List<BookGridItemModel>>() }
}
