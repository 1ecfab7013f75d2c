/*
 * Sets up process-wide state when the app starts: it keeps a static handle to itself, lazily
 * builds the databases, binding repository and account state, and supplies Coil's shared image
 * loader. onCreate runs in a fixed order: time sync, Crashlytics, App Check, API keys, an
 * uncaught-exception handler, account state from preferences, copying bundled reader and font
 * assets to external storage, activity lifecycle callbacks, a periodic sync timer and a one-time
 * network callback. It ends by requesting a launch sync and starting binding-upgrade and
 * repair-resume work on IO coroutines it never waits for. The activity counters and current
 * activity are public mutable fields, and nothing in this file writes them.
 */
package tw.zallevia.voler

import app.controller.ApiKeyPrefetchCoroutine
import app.controller.AppLifecycleCallback
import app.controller.BindingUpgradeCoroutine
import app.controller.NetworkErrorHandler
import app.controller.PageTimerTask
import app.controller.RepairResumeCoroutine
import app.controller.ServiceFactory
import app.bookshelf.ui.LifecycleCallbacks
import app.sync.AccountState
import app.sync.NetworkChangeCallback
import app.sync.OpenBookSyncManager
import app.sync.RequestSigner
import app.sync.SyncManager
import app.sync.TimeSyncService
import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.SingletonImageLoader
import coil3.request.allowHardware
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tw.zallevia.voler.database.ActivityDatabase
import tw.zallevia.voler.database.ChateauxDatabase
import tw.zallevia.voler.database.MainDatabase
import tw.zallevia.voler.database.binding.BindingRepository
import tw.zallevia.voler.enums.AccountType
import tw.zallevia.voler.security.APIKeyManager

/**
 * Implementing SingletonImageLoader.Factory makes Coil ask this application, through
 * newImageLoader, for its shared loader.
 */
class TaiwanCloudLibraryApplication: Application(), SingletonImageLoader.Factory {
    // region DB / Repository / AccountState
    val mainDatabase : MainDatabase by lazy(ServiceFactory(this, 0))
    /**
     * Like mainDatabase above, each service is built on first read by a ServiceFactory given this
     * application and its own index, 0 to 4; lazy's default synchronized mode builds each one only
     * once, even when several threads read it at the same time.
     */
    val chateauxDatabase : ChateauxDatabase by lazy(ServiceFactory(this, 1))
    val bindingRepository : BindingRepository by lazy(ServiceFactory(this, 2))
    val activityDatabase : ActivityDatabase by lazy(ServiceFactory(this, 3))
    val accountState : AccountState by lazy(ServiceFactory(this, 4))
    // endregion

    // region Activity counters / current Activity
    var activityCount = 0
    /** Readers now open; a repair is refused while one is. */
    @Volatile var openReaderCount = 0
    /**
     * Volatile makes a write on one thread visible to reads on any other thread.
     */
    @Volatile var resumedActivityCount = 0
    /**
     * Reading this before anything assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var currentActivity: Activity
    // endregion
    companion object{
        // region 單例
        lateinit var instance: TaiwanCloudLibraryApplication
        // endregion

        /** The application context, for code that holds no context of its own. */
        @JvmStatic
        fun applicationContext(): Context = instance.applicationContext

        /**
         * Returns the same context as applicationContext(); both depend on instance, which is set
         * when the application object is constructed.
         */
        @JvmStatic
        fun appContext(): Context = instance.applicationContext

        /**
         * Copies in 1024-byte chunks and closes neither stream, so callers close both in their own
         * finally blocks.
         */
        @JvmStatic
        fun copyStream(inputStream: InputStream?, outputStream: FileOutputStream) {
            // write the inputStream to a FileOutputStream
            var read: Int
            val bytes = ByteArray(1024)

            // read is -1 only at end of stream; a 2500-byte input is written as 1024, 1024 and 452
            // bytes before the loop exits.
            while (inputStream?.read(bytes).also { read = it!! } != -1) {
                outputStream.write(bytes, 0, read)
            }
        }
    }

    /**
     * Runs in the constructor, before onCreate, so instance is already set for everything onCreate
     * starts, including the lazy services and coroutines.
     */
    init {
        instance = this
    }

    /**
     * allowHardware(false) makes Coil decode into software bitmaps, whose pixels can be read and
     * drawn on a software canvas.
     */
    override fun newImageLoader(context: PlatformContext): ImageLoader {
        return ImageLoader.Builder(context)
            .allowHardware(false)
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        // Called first, before any other setup in onCreate.
        TimeSyncService.initialize(this)

        // === Initialize Firebase Crashlytics ===
        try {
            // Collection is switched on before the later steps, so their Crashlytics log lines and
            // recorded exceptions are kept.
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCrashlyticsCollectionEnabled(true)
            crashlytics.log("Application onCreate - Crashlytics initialized")
        } catch (e: Exception) {
            Log.e("TaiwanCloudLibrary", "Failed to initialize Crashlytics", e)
        }

        // === Initialize Firebase App Check ===
        try {
            val firebaseAppCheck = FirebaseAppCheck.getInstance()
            // If installing the Play Integrity provider throws, the failure is logged and
            // recorded, and start-up carries on.
            firebaseAppCheck.installAppCheckProviderFactory(
                PlayIntegrityAppCheckProviderFactory.getInstance()
            )
            android.util.Log.d("TaiwanCloudLibrary", "App Check initialized with Play Integrity Provider")
            FirebaseCrashlytics.getInstance().log("App Check initialized")
        } catch (e: Exception) {
            android.util.Log.e("TaiwanCloudLibrary", "Failed to initialize App Check", e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        // === Initialize APIKeyManager ===
        try {
            APIKeyManager.initialize(this)
            // The prefetch starts only if initialize did not throw, and onCreate does not wait for
            // it to finish.
            CoroutineScope(Dispatchers.IO).launch { ApiKeyPrefetchCoroutine().execute() }
            android.util.Log.d("TaiwanCloudLibrary", "APIKeyManager initialized")
        } catch (e: Exception) {
            android.util.Log.e("TaiwanCloudLibrary", "Failed to initialize APIKeyManager", e)
        }

        // === Setup Global Exception Handler ===
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // NetworkErrorHandler is given the previous default handler and this application, then
        // becomes the default for every thread.
        Thread.setDefaultUncaughtExceptionHandler(
            NetworkErrorHandler(defaultHandler, this)
        )

        // === Initialize AccountState from SharedPreferences ===
        val accountState = this.accountState
        // Name, email and picture are read only after any id migration, and one exception here
        // skips every field after it.
        try {
            val prefs = RequestSigner.getPreferences()
            val securePrefs = RequestSigner.getSecurePreferences()
            // 讀取帳號狀態
            accountState.signedIn.value = prefs.getBoolean("account_signed", false)
            accountState.accountType.value = prefs.getString("account_sign_in_type", AccountType.None.code)
            accountState.userIdLive.value = securePrefs.getString("account_user_id_secure", null)
            // 沒有 userId 時進行遷移
            if (accountState.userIdLive.value.isNullOrEmpty()) {
                // Migration runs when the secure user id is null or empty.
                accountState.migrateAccountId()
            }
            accountState.userNameLive.value = prefs.getString("account_user_name", null)
            accountState.email.value = prefs.getString("account_email", null)
            accountState.picture.value = prefs.getString("account_picture", null)

            // signedIn must be exactly true; a null value counts as signed out.
            if (accountState.signedIn.value == true) {
                accountState.updateCrashlyticsUser()
            }
        } catch (e: Exception) {
            Log.e("AccountState", "Failed to initialize account state", e)
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log("AccountState.init() failed")
            crashlytics.recordException(e)
        }

        // 將原始內建的電子書閱讀器檔案，複製進sdcard中
        assets.list("epubWebViewer")?.let { files ->
            for (filename in files) {
                // Every file under epubWebViewer is copied on every start, overwriting the earlier
                // copy in the external files root. An IOException is logged for that file only,
                // and the loop goes on.
                var installFile: FileOutputStream? = null
                var installStream: InputStream? = null

                try {
                    val outFile = File(applicationContext.getExternalFilesDir(null),filename)

                    installStream = assets.open("epubWebViewer/${filename}")
                    installFile = FileOutputStream(outFile)

                    copyStream(installStream, installFile)

                } catch (e2: IOException) {
                    e2.localizedMessage?.let { Log.d("INSTALL_EPUB_EXCEPTION", it) }
                } finally {
                    installStream?.close()
                    installFile?.close()
                }
            }
        }

        // 將內建的Fonts檔案，複製進sdcard中（已存在且大小相同時略過）
        applicationContext.getExternalFilesDir("fonts")?.let { fontsDir ->
            assets.list("fonts")?.let { fonts ->
                for (filename in fonts) {
                    // A font is copied when it is missing or when its length differs from
                    // available() on the asset stream. For example, an existing 1000-byte file is
                    // rewritten when the asset reports 1200.
                    var installFile = File(fontsDir, filename)
                    var installStream: InputStream? = null
                    var outputStream: FileOutputStream? = null

                    try {
                        installStream = assets.open("fonts/${filename}")
                        if (installFile.exists()) {
                            if (installFile.length().toInt() != installStream.available()) {
                                outputStream = FileOutputStream(installFile)
                                copyStream(installStream, outputStream)
                            }
                        } else {
                            outputStream = FileOutputStream(installFile)
                            copyStream(installStream, outputStream)
                        }

                    } catch (e2: IOException) {
                        Log.d("INSTALL_FONT_EXCEPTION", "$filename: ${e2.localizedMessage}")
                    } finally {
                        installStream?.close()
                        outputStream?.close()
                    }
                }
            }
        }

        // === Register Activity Lifecycle Callbacks ===
        val onStarted = AppLifecycleCallback(this, 0)
        // The four AppLifecycleCallback objects, told apart by indexes 0 to 3, fill the started,
        // stopped, created and destroyed slots of one LifecycleCallbacks object, which is
        // registered once.
        val onStopped = AppLifecycleCallback(this, 1)
        val onCreated = AppLifecycleCallback(this, 2)
        val onDestroyed = AppLifecycleCallback(this, 3)
        val lifecycleCallbacks = LifecycleCallbacks()
        lifecycleCallbacks.onStarted = onStarted
        lifecycleCallbacks.onStopped = onStopped
        lifecycleCallbacks.onCreated = onCreated
        lifecycleCallbacks.onDestroyed = onDestroyed

        registerActivityLifecycleCallbacks(lifecycleCallbacks)

        // === Resume SyncManager ===
        val syncManager = SyncManager.getInstance()
        try {
            // PageTimerTask first runs after 1000 ms, then again 60000 ms after each run ends.
            // Timer's own thread runs it, not the main thread.
            Timer().schedule(
                PageTimerTask(syncManager,  1),
                1000,  // 1 second initial delay
                60000  // 60 seconds between syncs
            )
            FirebaseCrashlytics.getInstance().log("SyncManager resumed")
        } catch (e: Exception) {
            Log.e("SyncManager", "Failed to resume sync", e)
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log("SyncManager.resume() failed")
            crashlytics.recordException(e)
        }

        // === Register network callback once ===
        val orchestrator = OpenBookSyncManager.getInstance()
        // paused works as a registration guard here: only a caller that changes it from false to
        // true registers. It is set back to false when no ConnectivityManager is found or
        // registration throws, so a later attempt can try again.
        if (orchestrator.paused.compareAndSet(false, true)) {
            // Both casts are safe casts, so a missing service gives null instead of throwing.
            val connectivityManager = (instance as? android.content.Context)?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (connectivityManager == null) {
                orchestrator.paused.set(false)
            } else {
                // The callback is registered for the system default network and receives the
                // orchestrator with index 0.
                val callback = NetworkChangeCallback(orchestrator, 0)
                try {
                    connectivityManager.registerDefaultNetworkCallback(callback)
                } catch (e: Exception) {
                    // 註冊失敗時還原旗標
                    orchestrator.paused.set(false)
                    Log.e("OpenBookSyncManager", "Failed to register network callback", e)
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }

        // === Sync on app launch ===
        orchestrator.requestSync("app_launch")

        // Runs on IO with a scope that is not kept, so the upgrade is never cancelled, and
        // onCreate returns without waiting for it.
        CoroutineScope(Dispatchers.IO).launch { BindingUpgradeCoroutine(this@TaiwanCloudLibraryApplication).execute() }

        // Starts at the same point as the binding upgrade on its own IO coroutine, so the two can
        // run in either order.
        CoroutineScope(Dispatchers.IO).launch { RepairResumeCoroutine().execute() }
    }
}
