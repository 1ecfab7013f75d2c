/*
 * Holds the new-arrivals list and the loading flag that loadNewArrivals fills in; each is created
 * lazily on first access.
 */
package app.book

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import tw.zallevia.voler.models.BookGridItemModel

class NewArrivalViewModel(application: Application) : AndroidViewModel(application) {
    val bookListLiveData by lazy { MutableLiveData<List<BookGridItemModel>>() }
    val loadingFlagLiveData by lazy { MutableLiveData<Boolean?>() }
}
