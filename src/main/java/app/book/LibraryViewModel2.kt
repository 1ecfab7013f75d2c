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
    val sitesLoader = lazy { modelListNotification }
    // Out of the build for now: waits on an ExhibitionLoader for this view model (nothing reads it)
    // val exhibitionLoader = lazy { ExhibitionLoader() }

    /** The released libraries, each marked bound or not for the account (BindSiteCommonLibraryFragment fills it). */
    val modelListNotification = MutableLiveData<List<SiteBindingModel>>()

    /** How many of them the account has bound. */
    val notBindingCount = MutableLiveData<Int>()
}
