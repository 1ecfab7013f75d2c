/*
 * Stand-in backend (stub server), not part of the app: the data file's shape (Data and friends,
 * read with Gson from stubs/server/data.json) and the in-memory state every answer is computed
 * from (accounts, bindings, rentals, collections, reading activity, API keys, sessions).
 */
package stubserver

import com.google.gson.JsonObject
import java.io.File
import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicLong

class Data {
    var minAppVersion: String = "0"
    var updateStoreUrl: String? = null
    var clockToleranceSeconds: Long = 300
    var sessionTtlSeconds: Long = 86400
    var apiKeyTtlSeconds: Int = 604800
    var activeKeyId: Int = 0
    /** Key (UTF-8 text) the provider stand-ins sign their HS256 id tokens with. */
    var providerTokenKey: String = ""
    var captcha: CaptchaData = CaptchaData()
    var users: List<UserData> = emptyList()
    var officialAccounts: List<OfficialData> = emptyList()
    /** Site bindings an account already holds when the server starts. */
    var bindings: List<BindingData> = emptyList()
    var chateaux: List<SiteData> = emptyList()
    var categories: List<CategoryData> = emptyList()
    var publishers: List<PublisherData> = emptyList()
    var creators: List<CreatorData> = emptyList()
    var themes: List<ThemeData> = emptyList()
    var choices: List<ChoiceData> = emptyList()
    var books: List<BookData> = emptyList()
    var news: List<NewsData> = emptyList()
    var banners: List<BannerData> = emptyList()
    var instantTickets: List<TicketData> = emptyList()
}

class CaptchaData {
    var provider: String = "CUSTOM"
    var enabled: Boolean = true
    var required: Boolean = false
    /** Failed sign-ins of one id after which a captcha becomes required. */
    var failuresBeforeCaptcha: Int = 3
    var siteKey: String? = null
    var minVersion: String? = null
}

class UserData {
    var id: String = ""
    var email: String = ""
    var password: String = ""
    var name: String? = null
    var picture: String? = null
    var activated: Boolean = true
}

class BindingData {
    var accountId: String = ""
    var siteId: String = ""
    var siteAccountId: String = ""
}

class OfficialData {
    var id: String = ""
    var password: String = ""
    var userId: String = ""
    var sites: List<SiteAccountRef> = emptyList()
}

class SiteAccountRef {
    var siteId: String = ""
    var siteAccountId: String = ""
}

class SiteData {
    var id: String = ""
    var name: String = ""
    var region: String = ""
    var release: Int = 1
    var order: Int = 0
    var domain: String = ""
    var maxRenting: Int = 3
    var maxDaily: Int = 10
    var rentalDays: Int = 14
    /** C (copy), P (point) or F (free); point sites spend pointSpend of pointAmount per period. */
    var transactionType: String = "C"
    var pointAmount: Int = 0
    var pointPeriod: String = "month"
    var pointSpend: Int = 1
    var accounts: List<SiteAccountData> = emptyList()
    var profile: JsonObject = JsonObject()
}

class SiteAccountData {
    var siteAccountId: String = ""
    var password: String = ""
    var name: String? = null
}

class CategoryData {
    var id: String = ""
    var name: String = ""
    /** book or magazine */
    var type: String = "book"
    var children: List<CategoryData> = emptyList()
}

class PublisherData {
    var id: Int = 0
    var name: String = ""
}

class CreatorData {
    var id: Int = 0
    var authorName: String = ""
    var mainTitle: String = ""
    var subTitle: String? = null
    var abstract: String = ""
    var keyword: String = ""
}

class ThemeData {
    var id: Int = 0
    var title: String = ""
    var intro: String? = null
    var conspicuous: String? = null
    var books: List<String> = emptyList()
}

class ChoiceData {
    var id: Int = 0
    var name: String? = null
    var books: List<String> = emptyList()
}

class TagData {
    var label: String = ""
    var foregroundColor: String = "#FFFFFF"
    var backgroundColor: String = "#000000"
}

class BookData {
    var bookId: String = ""
    var title: String = ""
    var articleAuthor: String? = null
    var pictureAuthor: String? = null
    var translator: String? = null
    var publishDate: String? = null
    var isbn: String? = null
    var eisbn: String? = null
    var issn: String? = null
    var publisherId: Int? = null
    var creatorId: Int? = null
    var series: String? = null
    var categories: List<String> = emptyList()
    /** epub or image (page images, "image150.zip") */
    var format: String = "epub"
    /** book or magazine */
    var type: String = "book"
    var pageLayout: String? = null
    var pageDirection: String = "rtl"
    var pageCount: Int = 3
    var audioCodes: List<Int> = emptyList()
    var intro: String? = null
    var toc: String? = null
    var languages: List<String> = emptyList()
    /** siteId to number of copies */
    var sites: Map<String, Int> = emptyMap()
    /** yyyy-MM-dd; newest first in new-arrival */
    var arrival: String = ""
    /** rentals before the server started, added to the popular counts */
    var baseRentCount: Int = 0
    var tags: List<TagData> = emptyList()
}

class NewsData {
    var id: Int = 0
    var siteId: String? = null
    var subject: String = ""
    var color: String? = null
    var contentType: String = "text"
    var content: String = ""
    var body: Any? = null
    var fallbackHtml: String? = null
    var linkUrl: String? = null
    var palette: Any? = null
}

class BannerData {
    var id: Int = 0
    var siteId: String? = null
    var title: String = ""
    var url: String = ""
}

class TicketData {
    var siteId: String = ""
    var host: String = ""
    var bookId: String = ""
    var ticket: String = ""
}

// --- mutable state ---

class User(
    val id: String,
    var email: String?,
    var password: String?,
    var name: String?,
    var picture: String?,
    var activated: Boolean,
    var activationCode: String? = null,
)

class Binding(
    val accountId: String,
    val siteId: String,
    val siteAccountId: String,
    var token: String,
    var expiration: Long,
    var issuedAt: Long,
) {
    /** The library revoked this binding's sign-in (its account system changed): a relogin gets 494 until the card signs in anew. */
    var revoked = false
}

class Rental(
    val seqNo: Long,
    val accountId: String,
    val siteId: String,
    val siteAccountId: String,
    val bookId: String,
    val transType: String,
    val effectiveTimestamp: Long,
    val expiryTimestamp: Long,
    var isOpenedBook: Boolean = false,
    var returnedAt: Long? = null,
)

class CollectionEntry(val seqNo: Long, val accountId: String, val siteId: String, val bookId: String, val creationTimestamp: Long)

class BookActivity {
    var footprint: String? = null
    var footprintTimestamp: Long = 0
    var percentage: Double? = null
    /** key to (timestamp, payload) */
    val bookmarks = LinkedHashMap<String, Pair<Long, String?>>()
    /** highlights and notes: key to (type, timestamp, payload) */
    val marks = LinkedHashMap<String, Triple<Int, Long, String?>>()
}

class ApiKeyRecord(val apiKey: String, val installationId: String, val userId: String?, val activeKeyId: Int,
                   val trustLevel: String, val expiresAt: Long)

class StubState(val data: Data) {
    val random = SecureRandom()
    val seq = AtomicLong(1000)
    val users = LinkedHashMap<String, User>()
    val bindings = ArrayList<Binding>()
    val rentals = ArrayList<Rental>()
    val collections = ArrayList<CollectionEntry>()
    /** accountId to bookId to activity */
    val activity = HashMap<String, HashMap<String, BookActivity>>()
    val readingLogs = ArrayList<JsonObject>()
    val openBookEvents = ArrayList<Map<String, String>>()
    val apiKeys = HashMap<String, ApiKeyRecord>()
    val usedNonces = HashMap<String, Long>()
    /** Paths of the signed requests refused (bad or missing signature, key, time or nonce). */
    val signingRefusals = ArrayList<String>()
    val signInFailures = HashMap<String, Int>()
    /** Mails the server "sent" (activation codes), readable at /stub/outbox. */
    val outbox = ArrayList<Map<String, String>>()
    val usedTickets = HashSet<String>()
    val crypto = StubCrypto(this)
    val files = StubBooks(this)

    init {
        for (u in data.users) users[u.id] = User(u.id, u.email, u.password, u.name, u.picture, u.activated)
        for (b in data.bindings) {
            val issued = now()
            bindings.add(Binding(b.accountId, b.siteId, b.siteAccountId, "tk-" + randomHex(16), issued + data.sessionTtlSeconds, issued))
        }
        files.generate()
    }

    fun now(): Long = System.currentTimeMillis() / 1000
    fun nextSeq(): Long = seq.incrementAndGet()
    fun randomHex(bytes: Int): String = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    fun site(id: String): SiteData? = data.chateaux.firstOrNull { it.id == id }
    fun book(id: String): BookData? = data.books.firstOrNull { it.bookId == id }
    fun booksOf(siteId: String): List<BookData> = data.books.filter { siteId in it.sites }
    fun binding(accountId: String, siteId: String): Binding? =
        bindings.firstOrNull { it.accountId == accountId && it.siteId == siteId }

    fun activeRentals(accountId: String): List<Rental> =
        rentals.filter { it.accountId == accountId && it.returnedAt == null && it.expiryTimestamp > now() }

    fun activeRentalsOfBook(siteId: String, bookId: String): Int =
        rentals.count { it.siteId == siteId && it.bookId == bookId && it.returnedAt == null && it.expiryTimestamp > now() }

    fun stock(siteId: String, book: BookData): Int = (book.sites[siteId] ?: 0) - activeRentalsOfBook(siteId, book.bookId)

    fun rentCount(bookId: String, siteId: String?): Int =
        (book(bookId)?.baseRentCount ?: 0) + rentals.count { it.bookId == bookId && (siteId == null || it.siteId == siteId) }

    fun activityOf(accountId: String, bookId: String): BookActivity =
        activity.getOrPut(accountId) { HashMap() }.getOrPut(bookId) { BookActivity() }

    /** Compares dotted versions numerically: "5.4.1" < "5.10". */
    fun versionBelow(version: String, min: String): Boolean {
        val a = version.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        val b = min.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return x < y
        }
        return false
    }

    companion object {
        fun load(file: File): StubState = StubState(gson.fromJson(file.readText(), Data::class.java))
    }
}
