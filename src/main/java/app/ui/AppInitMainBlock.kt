package app.ui

import android.content.Intent
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import tw.zallevia.voler.MainActivity
import tw.zallevia.voler.TaiwanCloudLibraryApplication

/**
 * The app-init block AppInitCoroutine runs on the main thread once the bindings are refreshed
 * after a library binding was saved: the app goes on to the main screen in a task of its own.
 * The continuation slot is the one a suspend lambda takes when it is created; it is not used.
 */
internal class AppInitMainBlock(
    private val application: TaiwanCloudLibraryApplication,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        application.startActivity(Intent(application, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
