package tw.zallevia.voler.dev

import android.app.Application
import android.app.Instrumentation
import com.google.firebase.FirebaseApp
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
 * Keystore (stand-in, stubs/src/keystore) and FirebaseApp, which FirebaseInitProvider (a manifest
 * provider, not run by Robolectric) sets up from the google_app_id resources. Used by the launcher
 * and the start tests through @Config(shadows = [AppStartShadow::class]).
 */
@Implements(Instrumentation::class)
class AppStartShadow : ShadowInstrumentation() {
    @RealObject
    private lateinit var instrumentation: Instrumentation

    @Implementation
    fun callApplicationOnCreate(app: Application) {
        AndroidKeyStoreStandIn.install()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        reflector(InstrumentationReflector::class.java, instrumentation).callApplicationOnCreate(app)
    }

    @ForType(Instrumentation::class)
    interface InstrumentationReflector {
        @Direct
        fun callApplicationOnCreate(app: Application)
    }
}
