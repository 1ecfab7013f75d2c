package app.book

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import tw.zallevia.voler.TaiwanCloudLibraryApplication

class LibraryViewModel2(application: Application): AndroidViewModel(application) {
    val app = (application as TaiwanCloudLibraryApplication)
    /**
     * Both loaders are built on the first read of value, not when the view model is created.
     */
    val sitesLoader = lazy { loadSites() }
    val exhibitionLoader = lazy { ExhibitionLoader() }
}
