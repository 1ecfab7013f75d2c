package app.sync

import a.CoroutineUtils
import android.content.Context
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.E_2
import androidx.room.L_2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.AccountType

class AccountState(val context: Context) {
    
    val signedIn by lazy { E_2<Boolean>() }
    val accountType by lazy { E_2<String>() }
    val userIdLive by lazy { E_2<String>() }
    private val email by lazy { E_2<String?>() }
    val userNameLive by lazy { E_2<String?>() }
    private val picture by lazy { E_2<String?>() }
    
    /**
     * The secure copy is written before the plain key is removed. A failure in between leaves the
     * id in at least one store.
     */
    fun migrateAccountId() {
        try {
            val oldPreferences = RequestSigner.preferences()
            val oldUserId = oldPreferences.getString("account_user_id", null)
            
            if (!oldUserId.isNullOrEmpty()) {
                Log.i("AccountState", "Migrating Account ID to secure storage")
                
                val newPreferences = RequestSigner.securePreferences()
                val editor = newPreferences.edit()
                editor.putString("account_user_id_secure", oldUserId)
                editor.apply()
                
                userIdLive.j(oldUserId)
                
                oldPreferences.edit().remove("account_user_id").apply()
                
                Log.i("AccountState", "Account ID migration completed successfully")
                FirebaseCrashlytics.getInstance().log("Account ID migrated to secure storage")
            }
        } catch (e: Exception) {
            // Failures are logged and recorded, not rethrown.
            Log.e("AccountState", "Failed to migrate Account ID", e)
            FirebaseCrashlytics.getInstance().apply {
                log("Account ID migration failed")
                recordException(e)
            }
        }
    }
    
    fun signIn(accountTypeValue: AccountType, userId: String, name: String?, emailValue: String?, pictureUrl: String?) {
        try {
            val secureSharedPreferences = RequestSigner.securePreferences()
            val previousUserId = secureSharedPreferences.getString("account_user_id_secure", null)
            
            // Local user data is cleared when the stored id is missing or differs, so the very
            // first sign-in also clears it.
            if (previousUserId.isNullOrEmpty() || previousUserId != userId) {
                clearUserData()
            }
            
            val preferences = RequestSigner.preferences()
            val editor = preferences.edit()
            editor.putString("account_sign_in_type", accountTypeValue.code)
            editor.putString("account_user_name", name)
            editor.putString("account_email", emailValue)
            editor.putString("account_picture", pictureUrl)
            editor.putBoolean("account_signed", true)
            editor.apply()
            
            // The user id lives only in secure storage. The plain key is removed below when it is
            // still present.
            val secureEditor = RequestSigner.securePreferences().edit()
            secureEditor.putString("account_user_id_secure", userId)
            secureEditor.apply()
            
            val oldPreferences = RequestSigner.preferences()
            if (oldPreferences.contains("account_user_id")) {
                oldPreferences.edit().remove("account_user_id").apply()
            }
            
            accountType.j(accountTypeValue.code)
            userIdLive.j(userId)
            userNameLive.j(name)
            email.j(emailValue)
            picture.j(pictureUrl)
            signedIn.j(true)
            
            val applicationInstance = TaiwanCloudLibraryApplication.instance
            if (applicationInstance != null) {
                // Bookshelf controller selection runs on the IO dispatcher, and only when an
                // application instance exists.
                CoroutineScope(Dispatchers.IO).launch {
                    selectBookshelfController()
                }
            }
            
            // Runs after the holders are set, so Crashlytics receives the new user's values.
            updateCrashlyticsUser()
            
            FirebaseCrashlytics.getInstance().apply {
                val accountTypeCode = accountTypeValue.code
                log("User signed in - Type: $accountTypeCode, ID: $userId")
            }
            
            L_2.F("SignInSync") {
                performSignInSync()
            }
        } catch (e: Exception) {
            Log.e("AccountState", "Failed to set signed in state", e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
    
    /**
     * Plain and secure preferences are cleared first, then the holders are reset, then local data
     * is removed.
     */
    fun signOut() {
        try {
            val preferences = RequestSigner.preferences()
            val editor = preferences.edit()
            editor.putBoolean("account_signed", false)
            editor.remove("account_sign_in_type")
            // The plain id key is removed too, in case it was never migrated.
            editor.remove("account_user_id")
            editor.remove("account_user_name")
            editor.remove("account_email")
            editor.remove("account_picture")
            editor.apply()
            
            val secureSharedPreferences = RequestSigner.securePreferences()
            secureSharedPreferences.edit()
                .remove("account_user_id_secure")
                .apply()
            
            accountType.k(AccountType.None.code)
            userIdLive.k("")
            signedIn.k(false)
            userNameLive.k(null)
            email.k(null)
            picture.k(null)
            
            clearUserData()
            
            CoroutineUtils.runAsync {
                signOutParallel()
            }
            
            FirebaseCrashlytics.getInstance().apply {
                log("User signed out")
                setUserId("")
            }
        } catch (e: Exception) {
            Log.e("AccountState", "Failed to sign out", e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
    
    fun updateCrashlyticsUser() {
        try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            
            // Each missing value is sent to Crashlytics as an empty string.
            val userId = userIdLive.d() as String?
            crashlytics.setUserId(userId ?: "")
            
            val accountTypeCode = accountType.d() as String?
            crashlytics.setCustomKey("account_type", accountTypeCode ?: "")
            
            val userName = userNameLive.d() as String?
            crashlytics.setCustomKey("account_name", userName ?: "")
            
            val emailValue = email.d() as String?
            crashlytics.setCustomKey("account_email", emailValue ?: "")
            crashlytics.setCustomKey("device_model", getDeviceName())
            crashlytics.setCustomKey("device_id", getAndroidId())
        } catch (e: Exception) {
            Log.e("AccountState", "Failed to update Crashlytics user info", e)
        }
    }
    
    fun getAndroidId(): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
    
    companion object {
        /**
         * Two separate try blocks mean a failed bookshelf deletion still lets the signer reset,
         * temp files and download tasks be cleared.
         */
        fun clearUserData() {
            try {
                val applicationInstance = TaiwanCloudLibraryApplication.instance
                val mainDatabase = applicationInstance?.mainDatabase
                val bookshelfDao = mainDatabase?.bookshelfDao()
                bookshelfDao?.deleteAll()
            } catch (e: Exception) {
                Log.e("AccountState", "Failed to clear bookshelf", e)
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            
            try {
                RequestSigner.reset()
                // Only the contents of "Temp" are deleted, not the directory itself. When external
                // storage returns no directory, this step is skipped.
                val externalFilesDir = ContextHolder.context.getExternalFilesDir("Temp")
                externalFilesDir?.listFiles()?.forEach { file ->
                    file.deleteRecursively()
                }
                
                (DownloadRegistry.getInstance().tasks as HashMap<*, *>).clear()
            } catch (e: Exception) {
                Log.e("AccountState", "Failed to clear downloaded books", e)
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        
        /**
         * Manufacturer and model joined by one space, reported as device_model.
         */
        fun getDeviceName(): String {
            return "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}"
        }
    }
}
