package app.epub.web

import android.view.View
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import runtime.FrameClocks
import runtime.RecomposeEngine
import runtime.RecomposeLoop
import runtime.RecomposeStep

// Inner job: runs the engine's loop in the engine's context; while it runs, a set
// DownloadSource follows the progress flow. On any exit the progress collection is
// cancelled and the observer is removed from the owner's lifecycle.
internal suspend fun observeLifecycle(
    scope: CoroutineScope,
    stateRef: Ref.ObjectRef<DownloadSource?>,
    store: RecomposeEngine,
    owner: LifecycleOwner,
    observer: LifecycleEventObserver,
    view: View,
) {
    // The job stays null when no DownloadSource is set, so the finally block then only removes the
    // observer.
    var job: Job? = null
    try {
        stateRef.element?.let { state ->
            val progressFlow = ProgressFlows.forContext(view.context.applicationContext)
            // Progress is seeded with the current value at once, since the launched collection may
            // start later.
            state.progress.update(progressFlow.value.toFloat())
            job = scope.launch { collectFlow(flow = progressFlow, target = state) }
        }
        val step = RecomposeStep(store, null)
        val frameClock = FrameClocks.clockOf(coroutineContext)
        @Suppress("UNCHECKED_CAST")
        withContext(
            store.effectContext,
            RecomposeLoop(store, step, frameClock, null) as suspend CoroutineScope.() -> Unit,
        )
    } finally {
        // This runs on normal return, on exception and on cancellation, so collection never
        // outlives the loop and the observer is always detached.
        job?.cancel()
        owner.lifecycle.removeObserver(observer)
    }
}
