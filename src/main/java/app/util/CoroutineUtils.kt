package app.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Runs app tasks off the caller's thread. */
object CoroutineUtils {
    /** Starts task on a background coroutine and returns at once. */
    @JvmStatic
    fun runTask(task: () -> Any?) {
        CoroutineScope(Dispatchers.Default).launch { task() }
    }
}
