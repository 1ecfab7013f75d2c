package tw.zallevia.voler.dev

import android.app.Application
import android.app.Instrumentation
import android.content.ContentProvider
import org.robolectric.Shadows
import android.content.pm.PackageManager
import keystore.standin.AndroidKeyStoreStandIn
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * What a device has in place before Application.onCreate and Robolectric does not: the Android
 * Keystore (stand-in, stubs/src/keystore) and the manifest's content providers, which the system
 * installs before onCreate (FirebaseInitProvider sets up FirebaseApp from the google_app_id
 * resources, FacebookInitProvider the Facebook SDK). Used by the launcher and the start tests
 * through @Config(shadows = [AppStartShadow::class]).
 */
@Implements(Instrumentation::class)
open class AppStartShadow : ShadowInstrumentation() {
    @RealObject
    private lateinit var instrumentation: Instrumentation

    @Implementation
    open fun callApplicationOnCreate(app: Application) {
        AndroidKeyStoreStandIn.install()
        useStubServer(app)
        // A device has an ANDROID_ID; Robolectric's settings start without one.
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef")
        // The sessions SDK reaches its SessionLifecycleService through a second process's messenger,
        // which Robolectric does not provide; its manifest switch turns the SDK off here.
        Shadows.shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.let {
            it.metaData = (it.metaData ?: android.os.Bundle()).apply { putBoolean("firebase_sessions_enabled", false) }
        }
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
        providers?.sortedByDescending { it.initOrder }?.forEach { info ->
            (Class.forName(info.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(app, info)
        }
        // A start is a new process on a device: the key manager of an earlier start in this sandbox (the key its stub
        // server issued, the lock its calls still hold) is not this start's.
        tw.zallevia.voler.security.APIKeyManager.instance = null
        beforeOnCreate?.invoke(app)
        reflector(InstrumentationReflector::class.java, instrumentation).callApplicationOnCreate(app)
        // Native graphics runs on the main thread; its image decoder, called on another thread meanwhile, may abort the
        // JVM in native code (JNIEnv of the wrong thread): the app's own image loader decodes on the main thread.
        coil3.SingletonImageLoader.setUnsafe(coil3.SingletonImageLoader.Factory {
            (app as coil3.SingletonImageLoader.Factory).newImageLoader(it).newBuilder().decoderCoroutineContext(kotlinx.coroutines.Dispatchers.Main).build()
        })
        // The app's services outlive one start in a test class's sandbox: rebuilt on this setting.
        tw.zallevia.voler.protocols.TclProtocolApi.useLocalServer(true)
    }

    /**
     * The app's own local-server setting (debug_use_local_server, debug_local_server_host), written
     * before onCreate so that no call of the start reaches a built-in address: a stub server of its
     * own per start, or the host in -Dvoler.localServerHost (-Dvoler.server=off starts none).
     */
    private fun useStubServer(app: Application) {
        server?.stop()
        server = if (System.getProperty("voler.server") == "off") null else stubserver.StubServer.start(0)
        val host = server?.let { "127.0.0.1:${it.port}" } ?: System.getProperty("voler.localServerHost")
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("debug_use_local_server", true).apply { host?.let { putString("debug_local_server_host", it) } }.commit()
    }

    companion object {
        /** The stub server the app of this start talks to. */
        var server: stubserver.StubServer? = null

        /** What a test puts on the device before the app starts (for example state left by an earlier run). */
        var beforeOnCreate: ((Application) -> Unit)? = null
    }

    @ForType(Instrumentation::class)
    interface InstrumentationReflector {
        @Direct
        fun callApplicationOnCreate(app: Application)
    }
}
