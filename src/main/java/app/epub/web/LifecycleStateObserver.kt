/*
 * Maps lifecycle events onto the recompose engine. ON_CREATE starts observeLifecycle, ON_START
 * opens the session's gate and unpauses the engine, ON_STOP pauses it, and ON_DESTROY cancels it.
 * The pause flag lives in store.isPaused and is always read and written under store.stateLock.
 */
package app.epub.web

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import gate.OpenGate
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import runtime.RecomposeEngine

/** 依生命週期事件啟動、暫停、恢復或關閉重組引擎。 */
class LifecycleStateObserver(
    val scope: CoroutineScope,
    val session: GatedClock?,
    val store: RecomposeEngine,
    val stateRef: Ref.ObjectRef<DownloadSource?>,
    val view: View,
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // UNDISPATCHED runs observeLifecycle on the calling thread until its first
                // suspension, so progress collection starts within this callback.
                scope.launch(start = CoroutineStart.UNDISPATCHED) {
                    observeLifecycle(this, stateRef, store, source, this@LifecycleStateObserver, view)
                }
            }

            Lifecycle.Event.ON_START -> {
                session?.let { clock ->
                    val gate = clock.latch as OpenGate
                    synchronized(gate.lock) {
                        // The inner lock is on the same object, and JVM monitors are reentrant, so
                        // it does not block.
                        val open = synchronized(gate.lock) { gate.isOpen }
                        // An already open gate is left untouched, so a repeated ON_START resumes
                        // no waiter twice.
                        if (!open) {
                            // Swap the lists so the waiters can be resumed while new ones queue up.
                            val waiting = gate.awaiters
                            gate.awaiters = gate.spare
                            gate.spare = waiting
                            gate.isOpen = true
                            for (index in 0 until waiting.size) {
                                waiting[index].resume(Unit)
                            }
                            // The resumed list is emptied so it can serve as the spare on the next
                            // swap.
                            waiting.clear()
                        }
                    }
                }
                var awaiter: CancellableContinuation<Unit>? = null
                // The awaiter is taken under the lock but resumed after the lock is released, so
                // resumed code never runs while stateLock is held. Only a paused engine hands one
                // out.
                synchronized(store.stateLock) {
                    if (store.isPaused) {
                        store.isPaused = false
                        awaiter = store.nextAwaiter()
                    }
                }
                awaiter?.resume(Unit)
            }

            Lifecycle.Event.ON_STOP -> {
                synchronized(store.stateLock) {
                    store.isPaused = true
                }
            }

            Lifecycle.Event.ON_DESTROY -> store.cancel()

            else -> {}
        }
    }
}
