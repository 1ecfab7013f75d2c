/*
 * Runs as a suspend block on a CoroutineScope, ignoring that scope, and switches to the main
 * dispatcher to run AppInitMainBlock with the stored application.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.TaiwanCloudLibraryApplication

internal class AppInitCoroutine(@JvmField val application: TaiwanCloudLibraryApplication) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val taiwanCloudLibraryApplication = application
        withContext(Dispatchers.Main, AppInitMainBlock(taiwanCloudLibraryApplication, null))
    }
}
