/*
 * Loads a site's stored profile into LiveData for observers and passes login requests to
 * BindingManager, forwarding its result.
 */
package tw.zallevia.voler.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import app.sync.BindingManager
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclChateauxProfile

class SiteLoginViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Construction throws ClassCastException if the application is not a
     * TaiwanCloudLibraryApplication.
     */
    val app: TaiwanCloudLibraryApplication = application as TaiwanCloudLibraryApplication

    val profile: MutableLiveData<TclChateauxProfile> by lazy {
        MutableLiveData<TclChateauxProfile>()
    }

    /**
     * The site's profile is a JSON string parsed with Gson, and postValue lets this be called from
     * any thread; an unknown site leaves the profile unchanged.
     */
    fun fetch(siteId: String) {
        val site = this.app.chateauxDatabase.chateauxDao().get(siteId)
        if (site != null) {
            this.profile.postValue(Gson().fromJson(site.profile, TclChateauxProfile::class.java))
        }
    }

    fun login(
        siteId: String,
        siteAccountId: String,
        sitePassword: String,
        keepPassword: Boolean,
        silent: Boolean = false,
        captcha: String? = null,
        captchaId: String? = null,
        completion: (Boolean, TclStatusCode) -> Unit
    ) {
        // Only the success flag and status reach the caller.
        BindingManager.getInstance().reloginSite(siteId, siteAccountId, sitePassword, keepPassword, silent, null, captcha, captchaId) { success, status ->
            completion(success, status)
        }
    }
}
