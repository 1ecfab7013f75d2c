/*
 * Holds the signed-in account as LiveData fields and keeps them in step with two preference
 * stores: the user id lives in the secure store and the other account details in the plain one.
 * signIn and signOut each write both stores, then the LiveData, and then start background work. On
 * sign-in that work is a bookshelf load and a forced sync; on sign-out it deletes the downloaded
 * books. clearUserData wipes the cached bookshelf, temp files and book cache when the account
 * changes or ends, and migrateAccountId moves a user id left in the plain store into the secure
 * one. Crash-reporter user details are copied from the LiveData values, so they must be refreshed
 * after those values are set.
 */
package app.sync

import android.content.Context
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ui.NavigateUpSuspend
import app.ui.SaveBindingSuspend
import app.ui.SignInSuspend
import tw.zallevia.voler.protocols.TclLibrarySignInPayload
import kotlin.concurrent.thread
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.AccountType

/**
 * Each property is created on first access, and this class fills it only from migrateAccountId,
 * signIn or signOut, so it stays empty until one of those runs.
 */
class AccountState(val context: Context) {
    
    val signedIn by lazy { MutableLiveData<Boolean>() }
    val accountType by lazy { MutableLiveData<String>() }
    val userIdLive by lazy { MutableLiveData<String>() }
    val email by lazy { MutableLiveData<String?>() }
    val userNameLive by lazy { MutableLiveData<String?>() }
    val picture by lazy { MutableLiveData<String?>() }
    
    /**
     * Writes the secure copy before removing the plain one, so a failure in between leaves the id
     * in both stores rather than in neither. When the plain store has no id, or an empty one,
     * nothing changes.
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
                
                // Assigning value rather than posting it needs the main thread, as LiveData's
                // setValue requires; on any other thread the exception lands in the catch below.
                userIdLive.value = oldUserId
                
                oldPreferences.edit().remove("account_user_id").apply()
                
                Log.i("AccountState", "Account ID migration completed successfully")
                FirebaseCrashlytics.getInstance().log("Account ID migrated to secure storage")
            }
        } catch (e: Exception) {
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
            
            // The stored id is read before it is overwritten further down, so this check must come
            // first. A first sign-in or a different user clears the previous data; signing the
            // same user in again keeps it. Example: stored "u1" with userId "u2" clears, and
            // stored "u1" with userId "u1" keeps.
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
            
            val secureEditor = RequestSigner.securePreferences().edit()
            secureEditor.putString("account_user_id_secure", userId)
            secureEditor.apply()
            
            // Drops any plain-store id left behind when migrateAccountId has not run, so only the
            // secure copy remains.
            val oldPreferences = RequestSigner.preferences()
            if (oldPreferences.contains("account_user_id")) {
                oldPreferences.edit().remove("account_user_id").apply()
            }
            
            // These are set with value, so signIn has to run on the main thread.
            // updateCrashlyticsUser below reads these fields, so it must come after them.
            accountType.value = accountTypeValue.code
            userIdLive.value = userId
            userNameLive.value = name
            email.value = emailValue
            picture.value = pictureUrl
            signedIn.value = true
            
            val applicationInstance = TaiwanCloudLibraryApplication.instance
            // The bookshelf load is skipped while the application singleton is unset. It runs in a
            // new IO scope that is not bound to this object's lifetime.
            if (applicationInstance != null) {
                CoroutineScope(Dispatchers.IO).launch {
                    selectBookshelfController()
                }
            }
            
            updateCrashlyticsUser()
            
            FirebaseCrashlytics.getInstance().apply {
                val accountTypeCode = accountTypeValue.code
                log("User signed in - Type: $accountTypeCode, ID: $userId")
            }
            
            // The forced sync runs on a plain named thread rather than a coroutine, and it starts
            // only after all account state above is stored.
            thread(name = "SignInSync") {
                performSignInSync()
            }
        } catch (e: Exception) {
            Log.e("AccountState", "Failed to set signed in state", e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
    
    /**
     * Unlike signIn, this method posts the LiveData values, so it may run on any thread; observers
     * see the signed-out state only on a later main-thread pass.
     */
    fun signOut() {
        try {
            val preferences = RequestSigner.preferences()
            val editor = preferences.edit()
            editor.putBoolean("account_signed", false)
            editor.remove("account_sign_in_type")
            // Also removes the legacy plain-store id, in case it was never moved to the secure
            // store.
            editor.remove("account_user_id")
            editor.remove("account_user_name")
            editor.remove("account_email")
            editor.remove("account_picture")
            editor.apply()
            
            val secureSharedPreferences = RequestSigner.securePreferences()
            secureSharedPreferences.edit()
                .remove("account_user_id_secure")
                .apply()
            
            accountType.postValue(AccountType.None.code)
            userIdLive.postValue("")
            signedIn.postValue(false)
            userNameLive.postValue(null)
            email.postValue(null)
            picture.postValue(null)
            
            // clearUserData runs on the calling thread, while deleting the downloaded books is
            // handed to an IO coroutine.
            clearUserData()
            
            CoroutineScope(Dispatchers.IO).launch {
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
    
    /**
     * Copies the current LiveData values into the crash reporter and sends an empty string for any
     * value that is unset or null. It also adds the device maker and model and the Android id.
     * Failures are only logged locally.
     */
    fun updateCrashlyticsUser() {
        try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            
            val userId = userIdLive.value
            crashlytics.setUserId(userId ?: "")
            
            val accountTypeCode = accountType.value
            crashlytics.setCustomKey("account_type", accountTypeCode ?: "")
            
            val userName = userNameLive.value
            crashlytics.setCustomKey("account_name", userName ?: "")
            
            val emailValue = email.value
            crashlytics.setCustomKey("account_email", emailValue ?: "")
            crashlytics.setCustomKey("device_model", getDeviceName())
            crashlytics.setCustomKey("device_id", getAndroidId())
        } catch (e: Exception) {
            Log.e("AccountState", "Failed to update Crashlytics user info", e)
        }
    }
    
    /**
     * Saves the binding that a library's web sign-in page hands back (replacing the account's
     * binding for that site), refreshes the bindings, then leaves the web page.
     */
    suspend fun saveBinding(payload: TclLibrarySignInPayload) {
        // The cast throws if the application context is of another type, and with no catch here
        // the exception reaches the caller.
        val application = context.applicationContext as TaiwanCloudLibraryApplication
        withContext(Dispatchers.IO, SaveBindingSuspend(application, payload, null) as suspend CoroutineScope.() -> Unit)
        // withContext returns only after its block finishes, so the page is left on the main
        // thread only after the save on IO has completed.
        withContext(Dispatchers.Main, NavigateUpSuspend(application, null) as suspend CoroutineScope.() -> Unit)
    }

    /** Signs in the library account that a standalone web sign-in hands back. */
    suspend fun standaloneSignIn(payload: TclLibrarySignInPayload) {
        val application = context.applicationContext as TaiwanCloudLibraryApplication
        withContext(Dispatchers.Main, SignInSuspend(application, payload, null) as suspend CoroutineScope.() -> Unit)
    }

    /** Sync run once right after sign-in, forced, for the new account. */
    private fun performSignInSync() {
        SyncManager.getInstance().runPeriodicSync(true, null)
    }

    /** Loads the signed-in account's bookshelf from its renting list. */
    private suspend fun selectBookshelfController() {
        RentalSyncRepository.getInstance().fetchRentingList()
    }

    /** Deletes the signed-out account's downloaded books, off the caller's thread. */
    private fun signOutParallel() {
        // A null directory, when external storage is unavailable, or a null listing skips the
        // deletion. Each entry is removed together with its contents.
        context.getExternalFilesDir("Books")?.listFiles()?.forEach { file ->
            file.deleteRecursively()
        }
    }

    /**
     * Reads the device's ANDROID_ID setting through this instance's context.
     */
    fun getAndroidId(): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
    
    companion object {
        /**
         * Uses two separate try blocks, so a failure while emptying the bookshelf table still lets
         * the temp files and book cache be cleared. A null application instance skips the table
         * without any report.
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
                // Steps run in order: signer reset, Temp folder contents, then the book cache. A
                // throw at any step skips the rest and is logged, and that includes the HashMap
                // cast when the cache is of another type.
                RequestSigner.reset()
                val externalFilesDir = TaiwanCloudLibraryApplication.instance.applicationContext.getExternalFilesDir("Temp")
                externalFilesDir?.listFiles()?.forEach { file ->
                    file.deleteRecursively()
                }
                
                (BookCache.getInstance().cache as HashMap<*, *>).clear()
            } catch (e: Exception) {
                Log.e("AccountState", "Failed to clear downloaded books", e)
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        
        /**
         * Joins the manufacturer and the model with one space; this is the device_model value sent
         * to the crash reporter.
         */
        fun getDeviceName(): String {
            return "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}"
        }
    }
}
