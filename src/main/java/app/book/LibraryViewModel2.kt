package app.book

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import tw.zallevia.voler.models.SiteBindingModel
import tw.zallevia.voler.TaiwanCloudLibraryApplication

class LibraryViewModel2(application: Application): AndroidViewModel(application) {
    val app = (application as TaiwanCloudLibraryApplication)
    /**
     * Both loaders are built on the first read of value, not when the view model is created.
     */
    val sitesLoader = lazy { MutableLiveData<List<SiteBindingModel>>() }
    val exhibitionLoader = lazy { MutableLiveData<Int>() }

    /** The released libraries, each marked bound or not for the account (BindSiteCommonLibraryFragment fills it). */
    val modelListNotification by sitesLoader

    /** How many of them the account has bound. */
    val bindingCount by exhibitionLoader
}
