/*
 * Attaches a compose host view to a container and returns the holder bound to it. It reuses the
 * host found as the container's first child and the holder stored in the host view's tag, so
 * repeated calls don't stack new views. The first call in the process also starts a channel
 * consumer and adds its callback to the observer registry. Each call then hands the callbacks to
 * the holder and syncs the host's coroutine context with the owner's.
 */
package app.epub.web

import android.view.ViewGroup
import app.callbacks.ChannelCallback
import app.channels.Channels
import app.content.ComposeCallbacks
import app.core.AppCheckBuilder
import app.runtime.ContentHost
import app.runtime.ContentSink
import app.state.ObserverRegistry
import app.tasks.TaskScopes

object ComposeViewInstaller {
    val WRAP_CONTENT: ViewGroup.LayoutParams =
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    fun install(container: ComposeContainer, owner: ContentHost, callbacks: ComposeCallbacks): ComposeHostHolder {
        if (LoadingPulse.primaryLock.compareAndSet(false, true)) {
            // Runs once per process: starts the channel consumer and registers the callback feeding it.
            val channel = Channels.create(1, 6, null)
            TaskScopes.start(TaskScopes.scopeFor(UiDispatcher.mainContext.value), null, null, ChannelConsumer(channel, null), 3)
            val observer = ChannelCallback(channel, 13)
            synchronized(ObserverRegistry.lock) {
                ObserverRegistry.observers = ObserverRegistry.observers.plus(observer)
            }
            ObserverRegistry.refresh()
        }
        // Only a ComposeHostView at index 0 is reused; any other first child leads to a new host
        // being added.
        var host = container.getChildAt(0)?.let { if (it is ComposeHostView) it else null }
        if (container.childCount <= 0) {
            container.removeAllViews()
        }
        if (host == null) {
            host = ComposeHostView(container.context, owner.createContext())
            container.addView(host.view, WRAP_CONTENT)
        }
        val root = AppCheckBuilder(host.root)
        val sink = ContentSink(owner, root)
        val tag = host.view.getTag(2131297392)
        var holder = if (tag is ComposeHostHolder) tag else null
        if (holder == null) {
            holder = ComposeHostHolder(host, sink)
            host.view.setTag(2131297392, holder)
        }
        holder.update(callbacks)
        if (host.coroutineContext != owner.createContext()) {
            host.coroutineContext = owner.createContext()
        }
        return holder
    }
}
