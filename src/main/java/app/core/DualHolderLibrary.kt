/*
 * Library copies that were in app.core.DualHolder: Compose (layout-node depth-sorted sets, the
 * placement walk, lazy-layout slot reuse, the node's state), Glide (decoder registry buckets),
 * Coil (memory cache), Room (database open helper), emoji2 (EditText watcher, span processor),
 * Retrofit/OkHttp (call adapters), Firebase (OnCompleteListener), Google datatransport (backend
 * registry); and two app kinds whose targets no file holds: 27 (the book's container.xml root
 * file; EpubWebViewerHook.readRootFilePath does that work) and 28 (the boot-count source;
 * app.sync.TimeSyncServiceTypes does it). Nothing in the build calls them; this file stays out of
 * the build.
 */
package app.core

import D0.b0_2
import D0.c0_2
import F0.h0_2
import F0.u0_2
import I.U_2
import S6.O_2
import U.P
import U.d0_2
import adapter.HeaderAdapter
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.BaseBundle
import android.os.SystemClock
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.util.Xml
import android.widget.EditText
import base.ContextProvider
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import common.BootReference
import common.ContextHolder
import files.FileUtils
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Type
import java.nio.channels.FileChannel
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference
import kotlin.NoWhenBranchMatchedException
import logging.LogUtils
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import tw.zallevia.voler.TaiwanCloudLibraryApplication

class DualHolderLibrary : c0_2, P4.e_2, P1.p_2, OnCompleteListener<Any?>, S6.e_2, S6.f_2, B6.e_2, X2.f_2, Z3.b_2, x2.b_2 {
    public var primary: Any? = null
    public var secondary: Any? = null
    public val kind: Int

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(call: S6.c_2, callback: S6.f_2, kind: Int) {
        this.kind = kind
        this.secondary = call
        this.primary = callback
    }

    constructor(bookId: String, value: Long) {
        this.kind = 27
        primary = androidx.concurrent.futures.a_2.l("Books/" + bookId, "/META-INF/container.xml")
        val application = TaiwanCloudLibraryApplication.instance
        secondary = ContextProvider.get()
    }

    constructor(node: F0.D, policy: D0.E_2) {
        this.kind = 6
        primary = node
        secondary = U.d_2.H(policy, P.i)
    }

    constructor(maxSize: Long, weakCache: A0.b_2) {
        this.kind = 22
        primary = weakCache
        secondary = U_2(maxSize, this)
    }

    constructor(manager: androidx.room.A_2, actual: x2.b_2) {
        this.kind = 29
        secondary = manager
        primary = actual
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            1 -> {
                primary = AtomicReference<Any?>()
                secondary = w.e_2(0)
            }
            2 -> {
                primary = ArrayList<Any?>()
                secondary = HashMap<Any?, Any?>()
            }
            4 -> {
                primary = Y2.g_2.N(
                    O5.h_2.NONE,
                    F0.f_2.f,
                )
                val comparator = h0_2(1)
                secondary = u0_2(comparator)
            }
            5 -> {
                // Kind 5 pairs two kind-4 holders. updateNode, containsNode and hasPendingItems
                // read their sets.
                primary = DualHolder(4)
                secondary = DualHolder(4)
            }
            8 -> {
                primary = W.d_2(arrayOfNulls<F0.D>(16))
            }
            9 -> {
                primary = W.d_2(arrayOfNulls<Reference<*>>(16))
                secondary = ReferenceQueue<Any?>()
            }
            15 -> {
                primary = LinkedHashMap<Any?, Any?>()
                secondary = LinkedHashMap<Any?, Any?>()
            }
            21 -> {
                primary = T0.b_2(5)
                secondary = P1.s_2()
            }
            else -> {
                primary = ArrayList<Any?>()
                secondary = ArrayList<Any?>()
            }
        }
    }

    constructor(context: Context, kind: Int) {
        this.kind = kind
        when (kind) {
            28 -> {
                val appContext = context.applicationContext
                primary = appContext
                // BOOT_COUNT is chosen only if the setting is readable at construction. Otherwise
                // BOOT_TIME stays for the life of this holder.
                secondary =
                    if (this.readBootCount() != null) {
                        BootReference.BOOT_COUNT
                    } else {
                        Log.w(
                            "SystemTimeSource",
                            "BOOT_COUNT 未提供，退回開機時刻推算（錨定將走保守路徑）",
                        )
                        BootReference.BOOT_TIME
                    }
            }
            else -> {
                secondary = null
                primary = context
            }
        }
    }

    constructor(factory: I.s_2) {
        this.kind = 10
        this.primary = factory
        this.secondary = LinkedHashMap<Any?, Any?>()
    }

    constructor(editText: EditText) {
        this.kind = 17
        primary = editText
        val textWatcher = R1.i_2(editText)
        secondary = textWatcher
        editText.addTextChangedListener(textWatcher)
        if (R1.a_2.b == null) {
            // The shared factory is built at most once and published only after the optional class
            // lookup has been tried. Passing false to forName loads the class without running its
            // static initializers.
            synchronized(R1.a_2.a) {
                if (R1.a_2.b == null) {
                    val factory = R1.a_2()
                    try {
                        R1.a_2.c = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher",
                            false,
                            R1.a_2::class.java.classLoader,
                        )
                    } catch (e: Throwable) {
                        // the change watcher class is optional
                    }
                    R1.a_2.b = factory
                }
            }
        }
        editText.setEditableFactory(R1.a_2.b)
    }

    companion object {
        // Walks the node and its children, notifying the nodes that react to placement (kind bit 0x100).
        @JvmStatic
        fun notifyPositionedTree(d: F0.D) {
            val layoutDelegate = d.z_3
            val state = layoutDelegate.c
            // Unless all of these hold, no notifications are sent for this node. d.F is still
            // cleared and the children are still visited below.
            if (state == 5 && !layoutDelegate.e && !layoutDelegate.d && !d.G && d.F()) {
                val head = d.y.f as g0.n_2
                if ((head.g and 0x100) != 0) {
                    var node: g0.n_2? = head
                    while (node != null) {
                        if ((node.f and 0x100) != 0) {
                            // This is a depth-first walk without recursion. With exactly one
                            // matching child, the walk moves to it directly. With two or more, the
                            // pending node and each matching child are pushed onto a stack created
                            // on first need, and a.a_2.d(stack) yields the next node.
                            var current: g0.n_2? = node
                            var stack: W.d_2? = null
                            while (current != null) {
                                if (current is F0.m_2) {
                                    current.c0(a.a_2.H(current, 256))
                                } else if ((current.f and 0x100) != 0 && current is F0.k) {
                                    var child: g0.n_2? = current.r_2
                                    var count = 0
                                    while (child != null) {
                                        if ((child.f and 0x100) != 0) {
                                            count++
                                            if (count == 1) {
                                                current = child
                                            } else {
                                                if (stack == null) {
                                                    stack = W.d_2(arrayOfNulls<g0.n_2>(16))
                                                }
                                                if (current != null) {
                                                    stack.c(current)
                                                    current = null
                                                }
                                                stack.c(child)
                                            }
                                        }
                                        child = child.i
                                    }
                                    if (count == 1) {
                                        continue
                                    }
                                }
                                current = a.a_2.d(stack)
                            }
                        }
                        if ((node.g and 0x100) == 0) {
                            break
                        }
                        node = node.i
                    }
                }
            }
            // d.F is cleared on every node of the tree, whether or not it was notified. Children
            // are then handled in index order.
            d.F = false
            val children = d.w()
            val size = children.f
            if (size > 0) {
                val content = children.c
                var i = 0
                do {
                    notifyPositionedTree(content[i] as F0.D)
                } while (++i < size)
            }
        }
    }

    /**
     * Buckets keep first-insertion order and are never duplicated. The stored list for a bucket is
     * created on first request and returned itself, so callers add to it directly.
     */
    @Synchronized
    public fun getOrCreateEntries(bucket: String): MutableList<C3.c_2> {
        val buckets = primary as ArrayList<String>
        if (!buckets.contains(bucket)) {
            buckets.add(bucket)
        }
        val entriesByBucket = secondary as HashMap<String, MutableList<C3.c_2>>
        return entriesByBucket.getOrPut(bucket) { ArrayList() }
    }

    @Synchronized
    public fun findImplementations(dataClass: Class<*>, resourceClass: Class<*>): ArrayList<Class<*>> {
        // Buckets are searched in insertion order, so earlier buckets come first. An entry matches
        // when its a is assignable from dataClass and its b is assignable to resourceClass. Each b
        // appears only once.
        val result = ArrayList<Class<*>>()
        for (bucket in primary as ArrayList<String>) {
            val list = (secondary as HashMap<String, MutableList<C3.c_2>>)[bucket]
            if (list != null) {
                for (entry in list) {
                    if (entry.a.isAssignableFrom(dataClass) && resourceClass.isAssignableFrom(
                            entry.b
                        ) && !result.contains(entry.b)
                    ) {
                        result.add(entry.b)
                    }
                }
            }
        }
        return result
    }

    public fun hasPendingItems(): Boolean {
        return !((secondary as DualHolder).secondary as u0_2).isEmpty() || !(
            (primary as DualHolder).secondary as u0_2
            ).isEmpty()
    }

    public fun readBootCount(): Int? {
        // getInt without a default throws when the setting is absent. That failure and any other
        // are logged and become null.
        return try {
            Settings.Global.getInt((primary as Context).contentResolver, "boot_count")
        } catch (e: Exception) {
            LogUtils.logFailure(e, StringBuilder("無法讀取 BOOT_COUNT: "), "SystemTimeSource")
            null
        }
    }

    /**
     * Only attached nodes may be added or removed. An unattached node raises NullPointerException.
     */
    public fun removeNode(d: F0.D): Boolean {
        if (!d.E()) {
            T4.b_2.O("DepthSortedSet.remove called on an unattached node")
            throw NullPointerException()
        }
        return (secondary as u0_2).remove(d)
    }

    override fun a(): Long {
        return (secondary as U_2).c()
    }

    override fun b(): Any {
        val context = (primary as P1.n_2).e
        val component = (secondary as P4.d_2).b() as P4.m_2
        return N4.f_2(context, component)
    }

    override fun c(): Type {
        return primary as Type
    }

    public override fun clear() {
        (secondary as U_2).e(-1L)
    }

    /**
     * A value larger than the limit in cache.a is never stored here. Any entry already under the
     * key is removed, and the value is handed to primary instead.
     */
    override fun d(key: X2.a_2, image: O2.m_2, map: Map<*, *>?, size: Long) {
        val cache = secondary as U_2
        val maxSize = cache.a
        val entries = cache.c as LinkedHashMap<Any?, Any?>
        if (size <= maxSize) {
            val value = X2.d_2(image, map, size)

            // The new size is added before a replaced entry's size is subtracted, so a replacement
            // changes the total only by the difference. For example, 40 held with a 10 replaced by
            // a 15 gives 45.
            val previous = entries.put(key, value)

            cache.b = cache.c() + cache.d(key, value)

            if (previous != null) {
                cache.b = cache.c() - cache.d(key, previous)
                cache.b(key, previous, value)
            }

            cache.e(cache.a)
            return
        }

        val removed = entries.remove(key)
        if (removed != null) {
            cache.b = cache.c() - cache.d(key, removed)
            cache.b(key, removed, null)
        }
        (primary as A0.b_2).t(key, image, map, size)
    }

    public override fun e(l: Long) {
        (secondary as U_2).e(l)
    }

    /**
     * Two items compare equal when factory.b gives equal results for them.
     */
    public override fun f(o: Any, o1: Any): Boolean {
        val factory = primary as I.s_2
        return factory.b(o) == factory.b(o1)
    }

    /**
     * The callback runs on the executor held by secondary, not on the calling thread. The last
     * argument marks the failure path, against 1 in q.
     */
    public override fun g(call: S6.c_2, throwable: Throwable) {
        (secondary as S6.m_2).c.execute(
            P1.l_2(
                this,
                primary as S6.f_2,
                throwable,
                2,
            ),
        )
    }

    public override fun get(): Any {
        val context = (primary as O2.k).c as Context
        val o = (secondary as Y3.e_2).get()
        return Y3.f_2(context, o as Y3.d_2)
    }

    public override fun h(): Any? {
        return primary as P1.B_2?
    }

    /**
     * Returns whether the key was present. If it was, the total drops by that entry's size.
     */
    override fun i(key: X2.a_2): Boolean {
        val cache = secondary as U_2
        val removed = (cache.c as LinkedHashMap<*, *>).remove(key)
        if (removed != null) {
            cache.b = cache.c() - cache.d(key, removed)
            cache.b(key, removed, null)
        }
        return removed != null
    }

    override fun j(fileName: String): x2.a_2 {
        val manager = secondary as androidx.room.A_2
        // ":memory:" passes through unresolved, and other names become absolute paths in the
        // database directory. In-memory paths never request the file-level lock.
        val path = if (fileName != ":memory:") manager.c.a.getDatabasePath(fileName).absolutePath else fileName
        val lock = q2.b_2(path, !manager.a_3 && !manager.b && path != ":memory:")
        val threadLock = lock.a
        // The thread lock is taken before the file lock and released last. If the file lock fails,
        // the inner finally releases the thread lock while the wrapped exception propagates.
        threadLock.lock()
        val fileLock = lock.b
        try {
            fileLock?.s()
        } catch (e: Throwable) {
            try {
                throw IllegalStateException(
                    "Unable to open database '" + path +
                        "'. Was a proper path / name used in Room's database builder?",
                    e,
                )
            } finally {
                threadLock.unlock()
            }
        }
        try {
            try {
                // manager.b is true only while the open callback runs. A nested open from inside
                // that callback fails here instead of recursing.
                if (manager.b) {
                    throw IllegalStateException(
                        "Recursive database initialization detected. Did you try to " +
                            "use the database instance during initialization? Maybe in " +
                            "one of the callbacks?",
                    )
                }
                val database = (primary as x2.b_2).j(path)
                if (!manager.a_3) {
                    try {
                        // Resetting in finally keeps a failed initialization from leaving the flag
                        // set and blocking later opens.
                        manager.b = true
                        androidx.room.A_2.a(manager, database)
                    } finally {
                        manager.b = false
                    }
                } else {
                    // Write-ahead logging gets synchronous NORMAL, and every other journal mode
                    // gets FULL.
                    if (manager.c.g == androidx.room.D.WRITE_AHEAD_LOGGING) {
                        T4.a_2.s("PRAGMA synchronous = NORMAL", database)
                    } else {
                        T4.a_2.s("PRAGMA synchronous = FULL", database)
                    }
                    androidx.room.A_2.b(database)
                    manager.d.onOpen(database)
                }
                return database
            } finally {
                // The lock channel is closed and cleared on success and failure alike. This
                // happens before the outer finally releases the thread lock.
                if (fileLock != null) {
                    val channel = fileLock.f as FileChannel?
                    if (channel != null) {
                        try {
                            channel.close()
                        } finally {
                            fileLock.f = null
                        }
                    }
                }
            }
        } finally {
            threadLock.unlock()
        }
    }

    /**
     * If converting the response fails, the error goes to callback.g and the method returns, so
     * callback.q is never called for that response. Exceptions thrown by either callback are
     * logged and swallowed.
     */
    override fun k(response: B6.J_2) {
        val callback = primary as S6.f_2
        val call = secondary as S6.v_2
        val o: O_2
        try {
            o = call.c(response)
        } catch (th: Throwable) {
            S6.X_2.o(th)
            try {
                callback.g(call, th)
            } catch (th2: Throwable) {
                S6.X_2.o(th2)
                th2.printStackTrace()
            }
            return
        }
        try {
            callback.q(call, o)
        } catch (th3: Throwable) {
            S6.X_2.o(th3)
            th3.printStackTrace()
        }
    }

    /**
     * Without an executor the call is returned unwrapped.
     */
    public override fun l(v: S6.v_2): Any {
        val executor = secondary as Executor?
        return if (executor == null) {
            v
        } else {
            S6.m_2(
                executor,
                v,
            )
        }
    }

    public override fun m(
        text: CharSequence,
        start: Int,
        end: Int,
        metadata: P1.y_2,
    ): Boolean {
        // Metadata with bit 4 set is skipped, but true is still returned, so processing goes on.
        if ((metadata.c and 4) > 0) {
            return true
        }
        // The wrapper is created on the first span. A Spannable input is used directly, so spans
        // land on the caller's text, while other text is copied first.
        if (primary == null) {
            primary =
                P1.B_2(if (text is Spannable) text else SpannableString(text))
        }
        val span = P1.z_2(metadata)
        (primary as P1.B_2).setSpan(span, start, end, 0x21)
        return true
    }

    override fun n(key: X2.a_2): X2.b_2? {
        val map = (secondary as U_2).c as LinkedHashMap<*, *>
        val value = map[key] as X2.d_2?
        return if (value != null) {
            X2.b_2(value.a, value.b)
        } else {
            null
        }
    }

    // Keeps at most seven slots per content type.
    public override fun o(slotIds: b0_2) {
        // Counts are rebuilt on every call, and slots are kept in iteration order. With nine slots
        // of one content type, the first seven stay and the last two are removed from slotIds.c.
        val map = secondary as LinkedHashMap<Any?, Int>
        map.clear()
        val iterator = slotIds.c.iterator()
        while (iterator.hasNext()) {
            val obj = iterator.next()
            val contentType = (primary as I.s_2).b(obj)
            val count = map[contentType] ?: 0
            if (count == 7) {
                iterator.remove()
            } else {
                map[contentType] = count + 1
            }
        }
    }

    override fun onComplete(task: Task<Any?>) {
        val primaryHandler = primary as P4.b_2
        val completionSource = secondary as TaskCompletionSource<*>
        synchronized(primaryHandler.f) {
            primaryHandler.e.remove(completionSource)
        }
    }

    public override fun p(): Boolean {
        return (primary as x2.b_2).p()
    }

    public override fun q(call: S6.c_2, response: O_2) {
        (secondary as S6.m_2).c.execute(
            P1.l_2(
                this,
                primary as S6.f_2,
                response,
                1,
            ),
        )
    }

    public override fun r(call: F6.j_2, iOException: IOException) {
        try {
            (primary as S6.f_2).g(
                secondary as S6.v_2,
                iOException,
            )
        } catch (th: Throwable) {
            S6.X_2.o(th)
            th.printStackTrace()
        }
    }

    public fun addNode(d: F0.D) {
        if (!d.E()) {
            T4.b_2.O("DepthSortedSet.add called on an unattached node")
            throw NullPointerException()
        }
        (secondary as u0_2).add(d)
    }

    /**
     * With flag set, the node goes into both sets. Otherwise it goes only into secondary's set,
     * and only if primary's set lacks it.
     */
    public fun updateNode(d: F0.D, flag: Boolean) {
        val tree = secondary as DualHolder
        val treeSet = primary as DualHolder
        if (flag) {
            treeSet.addNode(d)
            tree.addNode(d)
        } else if (!(treeSet.secondary as u0_2).contains(d)) {
            tree.addNode(d)
        }
    }

    public override fun toString(): String {
        return when (kind) {
            4 -> (secondary as u0_2).toString()
            else -> super.toString()
        }
    }

    public fun describeBootState(): String {
        // The boot count is read again on every call and may print as "null".
        return when ((secondary as BootReference).ordinal) {
            0 -> "bootCount:" + readBootCount()
            // This is the wall clock minus the time since boot, in seconds. For example, 5,000,000
            // ms now and 2,000,000 ms since boot gives 3000.
            1 -> "bootTime:" + ((System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000)
            2 -> "unavailable"
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * With flag set, only primary's set is checked.
     */
    public fun containsNode(d: F0.D, flag: Boolean): Boolean {
        val contains = ((primary as DualHolder).secondary as u0_2).contains(d)
        if (flag) {
            return contains
        }
        return contains || ((secondary as DualHolder).secondary as u0_2).contains(d)
    }

    public fun currentState(): D0.E_2 {
        return (secondary as d0_2).value as D0.E_2
    }

    // Reads the "full-path" attribute of the rootfile entry in the book's container.xml.
    @Throws(IOException::class, XmlPullParserException::class)
    public fun readRootFilePath(): String? {
        // primary holds the relative path "Books/<bookId>/META-INF/container.xml" built in the
        // constructor. If getExternalFilesDir returns null, nothing is read and null is returned.
        val baseDir = (secondary as Context).getExternalFilesDir(primary as String?)
        var rootFilePath: String? = null
        if (baseDir != null) {
            val appContext = ContextHolder.context
            val filePath = baseDir.path
            val xmlFile = File(filePath)
            FileUtils.verify(xmlFile)
            BufferedInputStream(FileInputStream(xmlFile)).use { inputStream ->
                val pullParser = Xml.newPullParser()
                // With namespace processing off, element names are compared as written, including any
                // prefix.
                pullParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false)
                pullParser.setInput(inputStream, null)
                pullParser.nextTag()
                // 2 is XmlPullParser.START_TAG. A root element other than container throws
                // XmlPullParserException.
                pullParser.require(2, null, "container")
                // The loop ends at the first end tag of any element. If several rootfile tags start
                // before it, the last full-path wins. If none does, the result is null.
                while (pullParser.next() != XmlPullParser.END_TAG) {
                    if (pullParser.eventType == XmlPullParser.START_TAG &&
                        pullParser.name == "rootfile"
                    ) {
                        rootFilePath = pullParser.getAttributeValue(null, "full-path")
                    }
                }
            }
        }
        return rootFilePath
    }

    /**
     * The backend map is built once and cached in secondary. That includes the empty map stored
     * when metadata is unreadable, so the package query is never retried.
     */
    public fun loadBackend(name: String?): CctBackendFactory? {
        if (secondary == null) {
            val context = primary as Context
            val serviceMetadata: BaseBundle? = try {
                val packageManager = context.packageManager
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                    null
                } else {
                    val serviceInfo = packageManager.getServiceInfo(
                        ComponentName(
                            context,
                            TransportBackendDiscovery::class.java,
                        ),
                        PackageManager.GET_META_DATA,
                    )
                    if (serviceInfo != null) {
                        serviceInfo.metaData
                    } else {
                        Log.w(
                            "BackendRegistry",
                            "TransportBackendDiscovery has no service info.",
                        )
                        null
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
                null
            }

            val map: Map<String, String>
            if (serviceMetadata == null) {
                Log.w(
                    "BackendRegistry",
                    "Could not retrieve metadata, returning empty list of transport backends.",
                )
                map = Collections.emptyMap<String, String>()
            } else {
                val hashMap = HashMap<String, String>()
                for (key in serviceMetadata.keySet()) {
                    val obj = serviceMetadata.get(key)
                    // A metadata entry looks like "backend:pkg.SomeFactory" = "cct, other". The
                    // prefix is 8 characters, so both "cct" and "other" map to "pkg.SomeFactory".
                    // Blank names are skipped, and a name listed under two keys keeps whichever
                    // key comes last.
                    if (obj is String && key.startsWith("backend:")) {
                        for (s2 in obj.split(",")) {
                            val trimmed = s2.trim()
                            if (trimmed.isNotEmpty()) {
                                hashMap[trimmed] = key.substring(8)
                            }
                        }
                    }
                }
                map = hashMap
            }
            secondary = map
        }

        // An unknown or null name returns null before any reflection.
        val className = (secondary as Map<*, *>)[name] as String? ?: return null

        return try {
            // Reflection failures are logged and give null. asSubclass throws ClassCastException
            // for a class that is not a CctBackendFactory, and that exception is not caught.
            val cls = Class.forName(className)
            cls.asSubclass(CctBackendFactory::class.java).getDeclaredConstructor()
                .newInstance()
        } catch (e: ClassNotFoundException) {
            Log.w("BackendRegistry", "Class $className is not found.", e)
            null
        } catch (e: IllegalAccessException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
            null
        } catch (e: InstantiationException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
            null
        } catch (e: NoSuchMethodException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
            null
        } catch (e: InvocationTargetException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
            null
        }
    }
}
