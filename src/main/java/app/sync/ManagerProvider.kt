/*
 * Lazily creates one shared instance of each manager and repository through getters that check a
 * static field, then re-check it under this object's lock, and also turns deep-link URIs into
 * LinkBinding values. parseBindingFromUri takes a book key from the fragment for one host, or a
 * type and a value from the path for the other host; it decodes that value and hands it to
 * parseBinding, which picks the LinkBinding subtype. getDatabaseHolder and createDatabaseHolder
 * share TimeSyncService.current, so whichever runs first builds the service and later calls reuse
 * it. encodeUriComponent stands alone and touches no shared state.
 */
package app.sync

import android.content.Context
import tw.zallevia.voler.TaiwanCloudLibraryApplication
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
            // Masking with 0xff maps Kotlin's signed bytes onto 0..255, so every byte of a
            // multibyte character lands in the escaped branch, e.g. é becomes %C3%A9.
            val code = byte.toInt() and 0xff
            val c = code.toChar()
            // The code < 128 test keeps bytes 128..255 from matching the allowed set through
            // toChar.
            if (code < 128 && (c in 'A'..'Z' || c in 'a'..'z' || c in '0'..'9' ||
                    "!\$&'()*+,-.:=@_~".indexOf(c) >= 0)) {
                builder.append(c)
            } else {
                builder.append('%')
                // Always two uppercase hex digits, so a space (0x20) becomes %20.
                builder.append(String.format("%02X", code))
            }
        }
        return builder.toString()
    }

    fun parseBinding(type: String, value: String): LinkBinding? {
        // An empty value returns null before the type is looked at, so no subtype is ever built
        // from an empty string.
        if (value.isEmpty()) return null
        when (type) {
            "choice" -> {
                // A value that is not a whole decimal number, such as "12a", yields null here
                // instead of throwing; creator, publisher and exhibition follow the same rule.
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
        // Any type not listed above yields null.
        return null
    }

    @JvmStatic
    fun parseBindingFromUri(uri: URI): LinkBinding? {
        if ("lib.reader.example" == uri.host) {
            val rawFragment = uri.rawFragment ?: return null
            // Empty segments from leading, trailing or doubled slashes are dropped, so a fragment
            // "/book/42" gives ["book", "42"] and BookKey("42").
            val parts = rawFragment.split("/").filter { it.isNotEmpty() }
            if (parts.size > 1 && "book" == parts[0]) {
                return BookKey(parts[1])
            }
        } else if ("www.reader.example" == uri.host) {
            val rawPath = uri.rawPath ?: return null
            val parts = rawPath.split("/").filter { it.isNotEmpty() }
            // At least three path segments are needed. The first is ignored, the second is the
            // type and the third is the value, and anything after that is dropped; e.g.
            // "/x/creator/15" gives CreatorBinding(15).
            if (parts.size > 2) {
                val encoded = parts[2]
                // A literal '+' is kept instead of being decoded to a space.
                val decoded = try {
                    URLDecoder.decode(encoded.replace("+", "%2B"), "UTF-8")
                } catch (e: Exception) {
                    // A malformed escape such as "%zz" makes URLDecoder throw, which is turned
                    // into a null result rather than a crash.
                    null
                } ?: return null
                return parseBinding(parts[1], decoded)
            }
        }
        return null
    }

    // ── Repository accessors ──────────────────────────────────────────
    //
    // Each accessor returns the shared instance, creating and publishing it
    // under this object's lock on first use.

    val bindingManager: BindingManager
        get() = BindingManager.instance ?: synchronized(this) {
            // Re-reading inside the lock means a thread that waited while another thread created
            // the instance returns that instance instead of building a second one.
            BindingManager.instance ?: BindingManager().also {
                BindingManager.instance = it
            }
        }

    val prefsStore: OpenBookSyncManager
        get() = OpenBookSyncManager.instance ?: synchronized(this) {
            OpenBookSyncManager.instance ?: OpenBookSyncManager().also { OpenBookSyncManager.instance = it }
        }
    val accountStore: RentalSyncRepository
        get() = RentalSyncRepository.instance ?: synchronized(this) {
            RentalSyncRepository.instance ?: RentalSyncRepository().also { RentalSyncRepository.instance = it }
        }
    val sessionStore: RentingRepository
        get() = RentingRepository.INSTANCE ?: synchronized(this) {
            RentingRepository.INSTANCE ?: RentingRepository().also { RentingRepository.INSTANCE = it }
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
    val linkStore: AnomalyJournal
        get() = AnomalyJournal.INSTANCE ?: synchronized(this) {
            AnomalyJournal.INSTANCE ?: AnomalyJournal(PrefsHolder(TaiwanCloudLibraryApplication.applicationContext(), 0)).also {
                AnomalyJournal.INSTANCE = it
            }
        }
    val logStore: FootprintUtil
        get() = FootprintUtil.instance ?: synchronized(this) {
            FootprintUtil.instance ?: FootprintUtil().also { FootprintUtil.instance = it }
        }
    val imageStore: SyncManager
        get() = SyncManager.instance ?: synchronized(this) {
            SyncManager.instance ?: SyncManager().also { SyncManager.instance = it }
        }
    internal val libraryStore: RentalHistoryFetcher
        get() = RentalHistoryFetcher.instance ?: synchronized(this) {
            RentalHistoryFetcher.instance ?: RentalHistoryFetcher().also { RentalHistoryFetcher.instance = it }
        }
    val readerStore: BookmarkManager
        get() = BookmarkManager.instance ?: synchronized(this) {
            BookmarkManager.instance ?: BookmarkManager.also { BookmarkManager.instance = it }
        }

    /** Returns the existing service, or builds one on the application Context. */
    fun getDatabaseHolder(): TimeSyncService {
        // Skips the lock when the service already exists; otherwise the work goes to
        // createDatabaseHolder with the application context.
        return TimeSyncService.current
            ?: createDatabaseHolder(TaiwanCloudLibraryApplication.applicationContext())
    }

    val updateStore: ReadingLogSync
        get() = ReadingLogSync.instance ?: synchronized(this) {
            ReadingLogSync.instance ?: ReadingLogSync().also { ReadingLogSync.instance = it }
        }

    /** Returns the service, building it (under the lock) if needed. */
    fun createDatabaseHolder(ctx: Context): TimeSyncService {
        // The unlocked read is the fast path; the locked re-check below is what guarantees a
        // single TimeSyncService when two callers race.
        return TimeSyncService.current
            ?: synchronized(this) {
                TimeSyncService.current ?: run {
                    // The new service is stored in current before the lock is released, so a
                    // concurrent caller of getDatabaseHolder that was waiting sees it and does not
                    // build another.
                    TimeSyncService(BootIdentity(ctx, 28), PrefsHolder(ctx, 1)).also {
                        TimeSyncService.current = it
                    }
                }
            }
    }
}
