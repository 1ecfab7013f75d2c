/*
 * Copies the app-wide AccountState into plain fields that a screen can read directly, and passes
 * sign-in, sign-out and binding refreshes through to the shared state and BindingManager. Callers
 * must run fetch or onStateChanged before reading type or id, because those lateinit fields stay
 * unset until then.
 */
package tw.zallevia.voler.viewModels

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import app.sync.AccountState
import tw.zallevia.voler.cores.BindingManager
import tw.zallevia.voler.enums.AccountType
import tw.zallevia.voler.models.BindingPointInfoModel

class AccountViewModel(application: Application) : AndroidViewModel(application) {

    private val context: Context = TaiwanCloudLibraryApplication.applicationContext()

    /**
     * This is the shared application-level account state; the !! throws if the application
     * instance is not set when this view model is built.
     */
    private val state: AccountState = TaiwanCloudLibraryApplication.instance!!.accountState

    lateinit var type: String
    lateinit var id: String
    var name: String? = null
    var email: String? = null
    var picture: String? = null
    val bindingList: MutableLiveData<List<BindingPointInfoModel>> by lazy { MutableLiveData() }

    fun fetch() {
        // Null state values fall back to an empty id and the None type code, so after fetch both
        // lateinit fields are always initialized.
        id = state.userIdLive.value ?: ""
        type = state.accountType.value ?: AccountType.None.code
        name = state.userNameLive.value
        email = state.email.value
        picture = state.picture.value
    }

    /**
     * Each call adds three new observers tied to lifecycleOwner, and they are removed when that
     * owner is destroyed.
     */
    fun onStateChanged(lifecycleOwner: LifecycleOwner, action: (signedIn: Boolean) -> Unit) {

        state.accountType.observe(lifecycleOwner, { newType ->
            type = newType
        })

        state.userIdLive.observe(lifecycleOwner, { newId ->
            id = newId
        })

        state.signedIn.observe(lifecycleOwner, { isSignedIn ->
            fetch()
            // fetch runs first so that action sees every field already updated for the new sign-in
            // state.
            action(isSignedIn)
        })

    }

    /**
     * An unset signed value counts as signed out.
     */
    val isSignedIn: Boolean
        get() = state.signedIn.value ?: false

    fun setSignedInData(type: AccountType, id: String, name: String?, email: String?, picture: String?) {
        state.signIn(type, id, name, email, picture)
    }

    fun signOut() {
        state.signOut()
    }

    fun refreshBindingWithPointInfo() {
        BindingManager.instance.refreshWithPointInfo {
            // postValue hands the list to the main thread, so this callback may run on any thread.
            bindingList.postValue(it)
        }
    }

}
