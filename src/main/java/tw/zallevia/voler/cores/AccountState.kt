/*
 * Holds the signed-in account as LiveData fields and keeps them in step with two preference
 * stores. The general store holds the sign-in flag, type, name, email and picture, and the
 * encrypted store holds the user ID. init loads both stores into the fields and moves an ID still
 * held under the old plain key into the encrypted store. setSignedIn and signOut write the stores
 * first, then the fields, and update the Crashlytics user details. Each public step catches
 * exceptions, logs them and reports them to Crashlytics instead of rethrowing.
 */
package tw.zallevia.voler.cores

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import tw.zallevia.voler.enums.AccountType

class AccountState(val context: Context) {
    /**
     * Each field stays unset until init, setSignedIn or signOut assigns it.
     */
    val signed: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val type: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val id: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val name: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val email: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val picture: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    /**
     * Uses setValue, so it must run on the main thread, as LiveData requires; if an exception is
     * thrown, fields assigned before the failure keep their values and the rest stay as they were.
     */
    fun init() {
        try {
            val generalPref: SharedPreferences = Utility.sharedPreferences
            val securePref: SharedPreferences = Utility.encryptedSharedPreferences

            signed.value = generalPref.getBoolean("account_signed", false)
            type.value = generalPref.getString("account_sign_in_type", AccountType.None.code)
            
            id.value = securePref.getString("account_user_id_secure", null)

            // An empty encrypted ID triggers the migration, which fills id itself when a plain ID
            // exists.
            if (id.value.isNullOrEmpty()) {
                migrateAccountIdIfNeeded()
            }

            name.value = generalPref.getString("account_user_name", null)
            email.value = generalPref.getString("account_email", null)
            picture.value = generalPref.getString("account_picture", null)

            // Crashlytics gets user details only when the stored flag says signed in; a null id is
            // sent as an empty string.
            if (signed.value == true) {
                updateCrashlyticsUserInfo()
            }
        } catch (e: Exception) {
            android.util.Log.e("AccountState", "Failed to initialize account state", e)
            FirebaseCrashlytics.getInstance().apply {
                log("AccountState.init() failed")
                recordException(e)
            }
        }
    }

    /**
     * Both stores are written with apply, which returns before the disk write ends. The fields are
     * then set from the arguments, not read back from the stores.
     */
    fun setSignedIn(
            type: AccountType,
            id: String,
            name: String?,
            email: String?,
            picture: String?
    ) {
        try {
            val generalPref = Utility.sharedPreferences

            generalPref.edit().apply {
                putString("account_sign_in_type", type.code)
                putString("account_user_name", name)
                putString("account_email", email)
                putString("account_picture", picture)
                putBoolean("account_signed", true)
                apply()
            }

            val securePref = Utility.encryptedSharedPreferences
            securePref.edit().apply { 
                putString("account_user_id_secure", id)
                apply() 
            }

            // Drop the plain-text ID left over from older versions
            if (generalPref.contains("account_user_id")) {
                generalPref.edit().remove("account_user_id").apply()
            }

            // setValue here also ties this call to the main thread; signed is set last, so its
            // observers see the other fields already filled.
            this.type.value = type.code
            this.id.value = id
            this.name.value = name
            this.email.value = email
            this.picture.value = picture
            this.signed.value = true

            updateCrashlyticsUserInfo()

            FirebaseCrashlytics.getInstance().apply {
                log("User signed in - Type: ${type.code}, ID: $id")
            }
        } catch (e: Exception) {
            android.util.Log.e("AccountState", "Failed to set signed in state", e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Clears both stores, including the old plain ID key, and then resets the fields with
     * postValue. postValue delivers the new values on the main thread later, so reads made right
     * after this call can still return the old values.
     */
    fun signOut() {
        try {
            val generalPref = Utility.sharedPreferences

            generalPref.edit().apply {
                putBoolean("account_signed", false)
                remove("account_sign_in_type")
                remove("account_user_id")
                remove("account_user_name")
                remove("account_email")
                remove("account_picture")
                apply()
            }

            val securePref = Utility.encryptedSharedPreferences
            securePref.edit().apply { 
                remove("account_user_id_secure")
                apply() 
            }

            type.postValue(AccountType.None.code)
            id.postValue("")
            signed.postValue(false)
            name.postValue(null)
            email.postValue(null)
            picture.postValue(null)

            FileManager.clearAllBooks()
            FileManager.clearTemp()
            DownloadManager.getInstance().clearAll()

            FirebaseCrashlytics.getInstance().apply {
                log("User signed out")
                setUserId("")
            }
        } catch (e: Exception) {
            android.util.Log.e("AccountState", "Failed to sign out", e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Runs only when init found no encrypted ID. It copies the plain ID to the encrypted store,
     * sets id and then removes the plain key; a null or empty plain value changes nothing.
     */
    private fun migrateAccountIdIfNeeded() {
        try {
            val generalPref = Utility.sharedPreferences
            val oldAccountId = generalPref.getString("account_user_id", null)
            if (!oldAccountId.isNullOrEmpty()) {
                android.util.Log.i("AccountState", "Migrating Account ID to secure storage")
                
                val securePref = Utility.encryptedSharedPreferences
                securePref.edit().apply {
                    putString("account_user_id_secure", oldAccountId)
                    apply()
                }
                
                this.id.value = oldAccountId
                generalPref.edit().remove("account_user_id").apply()
                
                android.util.Log.i("AccountState", "Account ID migration completed successfully")
                FirebaseCrashlytics.getInstance().log("Account ID migrated to secure storage")
            }
        } catch (e: Exception) {
            android.util.Log.e("AccountState", "Failed to migrate Account ID", e)
            FirebaseCrashlytics.getInstance().apply {
                log("Account ID migration failed")
                recordException(e)
            }
        }
    }

    fun heartbeat() {
        if (signed.value == true) {
        }
    }

    fun getDeviceModel(): String {
        return "${Build.MANUFACTURER} ${Build.MODEL}"
    }

    fun getDeviceId(): String {
        // Returns the Settings.Secure ANDROID_ID, read through the context's content resolver.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * Null fields become empty strings because the Crashlytics user ID and custom key setters take
     * non-null strings; the device model and device ID are sent on every call.
     */
    private fun updateCrashlyticsUserInfo() {
        try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setUserId(id.value ?: "")
            crashlytics.setCustomKey("account_type", type.value ?: "")
            crashlytics.setCustomKey("account_name", name.value ?: "")
            crashlytics.setCustomKey("account_email", email.value ?: "")
            crashlytics.setCustomKey("device_model", getDeviceModel())
            crashlytics.setCustomKey("device_id", getDeviceId())
        } catch (e: Exception) {
            android.util.Log.e("AccountState", "Failed to update Crashlytics user info", e)
        }
    }
}
