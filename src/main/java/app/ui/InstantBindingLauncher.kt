package app.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.fragments.ScanBindingFragment

/**
 * Runs the instant (QR) binding task on the main dispatcher.
 * URL parameter parsing and network dispatching are done by [InstantBindingTask].
 */
class InstantBindingLauncher(private val fragment: ScanBindingFragment) {

    suspend operator fun invoke() {
        // Runs on the main dispatcher and returns once the task's checks finish; the request
        // itself continues in its own launch.
        return withContext(Dispatchers.Main) {
            InstantBindingTask(fragment).invoke(this)
        }
    }
}
