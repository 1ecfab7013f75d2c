/*
 * Holds three LiveData holders, one Boolean and two CategoryPackModel, each created lazily on
 * first access and living as long as this application-scoped view model.
 */
package app.book

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import tw.zallevia.voler.models.CategoryPackModel

class RestoreViewModel(application: Application) : AndroidViewModel(application) {
    internal val cacheStore by lazy { MutableLiveData<Boolean>() }

    internal val progressStore by lazy { MutableLiveData<CategoryPackModel>() }

    internal val bookmarkStore by lazy { MutableLiveData<CategoryPackModel>() }

}
