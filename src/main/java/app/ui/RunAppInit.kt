package app.ui

import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.MainActivity
import tw.zallevia.voler.TaiwanCloudLibraryApplication

/**
 * Runs once the bindings are refreshed after a library binding was saved (AppLifecycleCallback
 * kind 4): on the main thread, the app goes on to the main screen in a task of its own.
 */
suspend fun runAppInit(app: TaiwanCloudLibraryApplication) {
    withContext(Dispatchers.Main) {
        app.startActivity(Intent(app, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
