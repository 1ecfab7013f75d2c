package app.sync

import java.net.URI
import java.net.URLDecoder

/**
 * Shared singleton accessors plus deep-link parsing and sync-time helpers.
 */
object ManagerProvider {

    // ── Pure helpers ──────────────────────────────────────

    /** Percent-encodes every UTF-8 byte outside letters, digits and `!$&'()*+,-.:=@_~`. */
    fun encodeUriComponent(value: String): String {
        val builder = StringBuilder()
        for (byte in value.toByteArray(Charsets.UTF_8)) {
            // The mask maps signed bytes to 0..255; without it, bytes of 128 and above would be
            // negative.
            val code = byte.toInt() and 0xff
            val c = code.toChar()
            // Bytes of 128 and above are always escaped, so multi-byte characters encode per byte:
            // "é" gives "%C3%A9". Space, '/', '?', '#' and '%' are escaped too.
            if (code < 128 && (c in 'A'..'Z' || c in 'a'..'z' || c in '0'..'9' ||
                    "!\$&'()*+,-.:=@_~".indexOf(c) >= 0)) {
                builder.append(c)
            } else {
                builder.append('%')
                // Always two uppercase hex digits, e.g. a space gives "%20".
                builder.append(String.format("%02X", code))
            }
        }
        return builder.toString()
    }

    fun parseBinding(type: String, value: String): LinkBinding? {
        // An empty value yields null for every type.
        if (value.isEmpty()) return null
        when (type) {
            "choice" -> {
                // The numeric types return null when the value is not an Int; unknown types fall
                // through to null.
                val code = value.toIntOrNull() ?: return null
                return ChoiceBinding(code)
            }
            "series" -> return SeriesLink(value)
            "book" -> return BookKey(value)
            "category" -> return CategoryKey(value)
            "creator" -> {
                val code = value.toIntOrNull() ?: return null
                return CreatorBinding(code)
            }
            "publisher" -> {
                val code = value.toIntOrNull() ?: return null
                return PublisherBinding(code)
            }
            "exhibition" -> {
                val code = value.toIntOrNull() ?: return null
                return ExhibitionBinding(code)
            }
        }
        return null
    }

    @JvmStatic
    fun parseBindingFromUri(uri: URI): LinkBinding? {
        if ("lib.reader.example" == uri.host) {
            // The fragment is used raw, not decoded: "#/book/123" gives BookBinding("123").
            val rawFragment = uri.rawFragment ?: return null
            val parts = rawFragment.split("/").filter { it.isNotEmpty() }
            if (parts.size > 1 && "book" == parts[0]) {
                return BookKey(parts[1])
            }
        } else if ("www.reader.example" == uri.host) {
            val rawPath = uri.rawPath ?: return null
            val parts = rawPath.split("/").filter { it.isNotEmpty() }
            // The second segment is the type and the third the value. "/p/book/A%20B" gives
            // BookBinding("A B"); the first segment and any after the third are ignored.
            if (parts.size > 2) {
                val encoded = parts[2]
                // A literal '+' is kept instead of being decoded to a space.
                val decoded = try {
                    // URLDecoder would turn '+' into a space. A malformed escape throws and yields
                    // null.
                    URLDecoder.decode(encoded.replace("+", "%2B"), "UTF-8")
                } catch (e: Exception) {
                    null
                } ?: return null
                return parseBinding(parts[1], decoded)
            }
        }
        return null
    }

    /* Out of the build for now: waits on QueueStore, ImageStore, LibraryStore, ReaderStore, ContextHandle (accessors no caller uses yet)
    // ── Repository accessors ──────────────────────────────────────────
    //
    // Each accessor returns the shared instance, creating and publishing it
    // under this object's lock on first use.

    val bindingManager: BindingManager
        get() = BindingManager.instance ?: synchronized(this) {
            // The second check under the lock stops two threads from both creating an instance.
            BindingManager.instance ?: BindingManager().also {
                BindingManager.instance = it
            }
        }

    val prefsStore: QueueStore
        get() = QueueStore.instance ?: synchronized(this) {
            QueueStore.instance ?: QueueStore().also { QueueStore.instance = it }
        }
    val accountStore: RentalSyncRepository
        get() = RentalSyncRepository.instance ?: synchronized(this) {
            RentalSyncRepository.instance ?: RentalSyncRepository().also { RentalSyncRepository.instance = it }
        }
    val sessionStore: RentingRepository
        get() = RentingRepository.instance ?: synchronized(this) {
            RentingRepository.instance ?: RentingRepository().also { RentingRepository.instance = it }
        }
    val cacheStore: CategoryRepository
        get() = CategoryRepository.instance ?: synchronized(this) {
            CategoryRepository.instance ?: CategoryRepository().also { CategoryRepository.instance = it }
        }

    val syncStore: ChateauxProfiles
        get() = ChateauxProfiles.instance ?: synchronized(this) {
            ChateauxProfiles.instance ?: ChateauxProfiles().also { ChateauxProfiles.instance = it }
        }

    val queueStore: CollectionRepository
        get() = CollectionRepository.instance ?: synchronized(this) {
            CollectionRepository.instance ?: CollectionRepository().also { CollectionRepository.instance = it }
        }
    val linkStore: FootprintUtil
        get() = FootprintUtil.instance ?: synchronized(this) {
            FootprintUtil.instance ?: FootprintUtil(ContextHandle(AppUtils.getAppContext(), 0)).also {
                FootprintUtil.instance = it
            }
        }
    val logStore: AnomalyJournal
        get() = AnomalyJournal.instance ?: synchronized(this) {
            AnomalyJournal.instance ?: AnomalyJournal(0).also { AnomalyJournal.instance = it }
        }
    val imageStore: ImageStore
        get() = ImageStore.instance ?: synchronized(this) {
            ImageStore.instance ?: ImageStore().also { ImageStore.instance = it }
        }
    val libraryStore: LibraryStore
        get() = LibraryStore.instance ?: synchronized(this) {
            LibraryStore.instance ?: LibraryStore().also { LibraryStore.instance = it }
        }
    val readerStore: ReaderStore
        get() = ReaderStore.instance ?: synchronized(this) {
            ReaderStore.instance ?: ReaderStore().also { ReaderStore.instance = it }
        }

    /** Returns the existing service, or builds one on the application Context. */
    fun getDatabaseHolder(): TimeSyncService {
        // A miss falls through to createDatabaseHolder, which checks again under the lock.
        return TimeSyncService.instance
            ?: createDatabaseHolder(AppUtils.getAppContext())
    }

    val updateStore: ReadingLogSync
        get() = ReadingLogSync.instance ?: synchronized(this) {
            ReadingLogSync.instance ?: ReadingLogSync().also { ReadingLogSync.instance = it }
        }

    /** Returns the service, building it (under the lock) if needed. */
    fun createDatabaseHolder(ctx: Context): TimeSyncService {
        return TimeSyncService.instance
            ?: synchronized(this) {
                // The instance is checked again under the lock, so only one service is published.
                TimeSyncService.instance ?: run {
                    TimeSyncService(StorageHandle(ctx, 28), ContextHandle(ctx, 1)).also {
                        TimeSyncService.instance = it
                    }
                }
            }
    } */
}
