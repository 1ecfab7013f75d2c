/*
 * Drives binding-point sync. startSync builds a signed secret record and, on a GlobalScope
 * coroutine, hands it to fetchBindingPointInfo with the binding manager, repository, DAO and a
 * callback. That callback posts results into lazyLoader's LiveData. Without an application
 * instance, startSync posts an empty list directly. bindAccount forwards sign-in to the
 * application's AccountState.
 */
package app.book

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.sync.AccountState
import app.sync.BindingManager
import app.sync.fetchBindingPointInfo
import tw.zallevia.voler.models.BindingPointInfoModel
import app.sync.RequestSigner
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.AccountType

class CloudLibraryViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The MutableLiveData is created on the first access to value, whether by the callback or by
     * an observer.
     */
    val lazyLoader = lazy { MutableLiveData<List<BindingPointInfoModel>>() }

    init {
        // Kotlin runs init blocks and property initialisers in declaration order, so this runs
        // before repository is read.
        BindingManager.ensureLoaded()
    }

    val repository: AccountState = TaiwanCloudLibraryApplication.instance!!.accountState

    var accountId: String? = null
    var accountTypeCode: String? = null
    var deviceId: String? = null

    fun startSync() {
        val manager = BindingManager.getInstance()
        val callback: (List<BindingPointInfoModel>) -> Unit = { items -> lazyLoader.value.postValue(items) }
        val items = emptyList<BindingPointInfoModel>()

        // This mutable reference, starting as the empty list, is shared with fetchBindingPointInfo
        // alongside the callback.
        val items_holder = Ref.ObjectRef<List<BindingPointInfoModel>>()

        items_holder.element = items

        val app = TaiwanCloudLibraryApplication.instance

        if (app != null) {
            val dao = app.chateauxDatabase.chateauxDao()
            val bindingRepo = app.bindingRepository
            val secretRecord = RequestSigner.buildSecretRecord("/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/")

            GlobalScope.launch {
                fetchBindingPointInfo(
                    secretRecord.accountId,
                    secretRecord.model,
                    secretRecord.deviceId,
                    secretRecord.timestamp,
                    secretRecord.secret,
                    manager,
                    bindingRepo,
                    dao,
                    callback,
                    items_holder,
                )
            }
        } else {
            callback.invoke(items)
        }
    }

    fun bindAccount(type: AccountType, id: String, password: String?, name: String?, avatar: String?) {
        repository.signIn(type, id, password, name, avatar)
    }
}
