package app.sync

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Patterns
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import java.security.MessageDigest
import android.content.SharedPreferences
import android.view.View
import android.view.Window
import tw.zallevia.voler.cores.Security
import tw.zallevia.voler.cores.FileManager
import tw.zallevia.voler.cores.decodeHex
import java.io.File
import tw.zallevia.voler.cores.UserInterfaceUtility
import tw.zallevia.voler.cores.Utility
import tw.zallevia.voler.enums.ExhibitionTheme

/**
 * App-wide helper object. These members are its window and preference part: the orientation
 * choice and edge-to-edge set-up of the activities, and the plain and encrypted preference stores.
 */
object RequestSigner {
    /** The nodes from a top category down to [categoryId], searching the book tree, then the magazine tree; null if absent. */
    @JvmStatic
    fun findCategoryPath(
        categoryId: String,
        bookNodes: List<tw.zallevia.voler.protocols.TclCategoriesNodeModel?>,
        magazineNodes: List<tw.zallevia.voler.protocols.TclCategoriesNodeModel?>
    ): List<tw.zallevia.voler.protocols.TclCategoriesNodeModel>? {
        fun search(nodes: List<tw.zallevia.voler.protocols.TclCategoriesNodeModel?>): List<tw.zallevia.voler.protocols.TclCategoriesNodeModel>? {
            for (node in nodes) {
                if (node == null) continue
                if (node.id == categoryId) return listOf(node)
                search(node.nodes ?: continue)?.let { return listOf(node) + it }
            }
            return null
        }
        return search(bookNodes) ?: search(magazineNodes)
    }

    /** True on a compact window (phone-sized in either dimension): the activities then lock portrait. */
    @JvmStatic
    fun prefersPortrait(activity: Activity): Boolean = UserInterfaceUtility.compactScreen(activity)

    /** Draws the window behind the system bars and pads [root] by their insets. */
    @JvmStatic
    fun setUpWindow(window: Window, root: View) {
        UserInterfaceUtility.edgesIgnoringSafeArea(window)
        UserInterfaceUtility.applySystemBarInsets(window, root)
    }

    /** The app's default preferences. */
    @JvmStatic
    fun getPreferences(): SharedPreferences = Utility.getSharedPreferences()

    /** The encrypted preferences (account id and other secrets). */
    @JvmStatic
    fun getSecurePreferences(): SharedPreferences = Utility.getEncryptedSharedPreferences()

    @JvmStatic
    fun preferences(): SharedPreferences = getPreferences()

    @JvmStatic
    fun securePreferences(): SharedPreferences = getSecurePreferences()

    // Messages and small helpers of the sign-in screens.
    @JvmStatic
    fun showMessage(context: Context, message: String) = Toast.makeText(context, message, Toast.LENGTH_LONG).show()

    @JvmStatic
    fun showMessage(message: String, context: Context) = showMessage(context, message)

    @JvmStatic
    fun showToast(message: String, context: Context) = showMessage(context, message)

    /** The first value of query parameter [name] in [url], decoded; null when it is absent. */
    @JvmStatic
    fun queryParameter(url: java.net.URL, name: String): String? =
        url.query?.split('&')?.map { it.split('=', limit = 2) }?.firstOrNull { it[0] == name }
            ?.let { java.net.URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }

    /** The default network's state: a cellular, Wi-Fi or Ethernet transport counts, validated or not. */
    fun getConnectivityState(context: Context): ConnectivityState {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return ConnectivityState.NONE
        if (!(caps.hasTransport(0) || caps.hasTransport(1) || caps.hasTransport(3))) return ConnectivityState.NONE
        return if (caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)) ConnectivityState.VALIDATED else ConnectivityState.CONNECTED
    }

    /** The same state, under the name the bookshelf uses. */
    fun getNetworkStatus(context: Context): ConnectivityState = getConnectivityState(context)

    /** A book's creators as one line, e.g. "author、圖/illustrator、譯/translator". */
    fun formatAuthors(articleAuthor: String?, pictureAuthor: String?, translator: String?): String =
        Utility.getCreatorString(articleAuthor, pictureAuthor, translator)

    @JvmStatic
    fun showAlert(context: Context, message: String) {
        AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    @JvmStatic
    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** The display name of a library-card account: its card id as typed. */
    @JvmStatic
    fun formatAccountId(accountId: String): String = accountId.trim()

    /** A time in epoch seconds (the sync time the server signs) as the app shows dates. */
    @JvmStatic
    fun formatTime(epochSec: Long): String = formatTimestamp(epochSec)

    /** Opens the support FAQ in the browser. */
    @JvmStatic
    fun openHelp(context: Context) =
        context.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://vendor.example/support/faq")))

    /** Writes to support: an e-mail to the address the contact-us screen gives. */
    @JvmStatic
    fun openSupport(context: Context) =
        context.startActivity(android.content.Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:support@helpdesk.example")))

    /** Apple's authorize page for [request]: its state, and the SHA-256 of its verifier as nonce. */
    @JvmStatic
    fun buildAuthorizeUrl(request: AppleSignInRequest, redirect: String): String {
        val nonce = MessageDigest.getInstance("SHA-256").digest(request.verifier.toByteArray()).joinToString("") { "%02x".format(it) }
        return Uri.parse("https://appleid.apple.com/auth/authorize").buildUpon()
            .appendQueryParameter("response_type", "code id_token").appendQueryParameter("response_mode", "form_post")
            .appendQueryParameter("client_id", "tw.zallevia.voler").appendQueryParameter("redirect_uri", redirect)
            .appendQueryParameter("scope", "name email").appendQueryParameter("state", request.state)
            .appendQueryParameter("nonce", nonce).build().toString()
    }

    // ── Request signing (helper "net") ──────────────────────────────────────
    // A template such as "/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/" + params has its
    // placeholders filled and is hashed into the secret; the record carries the values the
    // server needs to rebuild it (see cores.Security.secret).

    /** The values a signed form carries; salt is the account field, sessionToken the model, clientSerial the device id. */
    data class SignedRecord(
        val timestamp: Long,
        val accountId: String,
        val model: String,
        val deviceId: String,
        val secret: String,
    ) {
        val salt: String get() = accountId
        val sessionToken: String get() = model
        val deviceModel: String get() = model
        val clientSerial: String get() = deviceId
        val signature: String get() = secret
        val proof: String get() = secret
    }

    /** The hash of a token input after its placeholders are filled. */
    data class Digest(val value: String)

    @JvmStatic
    fun sign(keepCallerInfo: String): SignedRecord {
        val record = Security.secret(keepCallerInfo)
        return SignedRecord(record.timestamp, record.accountId, record.model, record.deviceId, record.secret)
    }

    @JvmStatic
    fun signRequest(template: String): SignedRecord = sign(template)

    @JvmStatic
    fun fillPlaceholders(template: String): SignedRecord = sign(template)

    @JvmStatic
    fun buildSecretRecord(template: String): SignedRecord = sign(template)

    @JvmStatic
    fun digest(input: String): Digest = Digest(sign(input).secret)

    // ── end of request signing ──────────────────────────────────────────────

    /** Density-independent pixels to pixels, rounded to the nearest pixel. */
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * android.content.res.Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** Hides the soft keyboard of the fragment's window. */
    fun hideSoftKeyboard(fragment: androidx.fragment.app.Fragment) {
        val view = fragment.view ?: return
        view.context.getSystemService(android.view.inputmethod.InputMethodManager::class.java)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // ── book key chain and page files (page-image reader) ───────────────────

    /** The key name stored at download: the text of Books/<bookId>/deployment.done. */
    @JvmStatic
    fun readKey(bookId: String): String = FileManager.readDoneFile(bookId)

    /** Unwraps the bookshelf key with its key name: the server's book key bytes. */
    @JvmStatic
    fun wrap(bookId: String, entry: KeyStoreEntry): ByteArray =
        Security.convertKey(bookId, Security.KeyStoreObject(entry.keyName, entry.code))

    /** Decrypts the server's book key: the hex text of the file key, as bytes. */
    @JvmStatic
    fun unwrap(bookId: String, key: ByteArray): ByteArray = Security.decryptBookKey(bookId, key)

    /** The file key from its hex text. */
    @JvmStatic
    fun decode(str: String): ByteArray = decodeHex(str)

    /** Deletes every downloaded book's folder (the sign-out's and a new account's clearing). */
    @JvmStatic
    fun reset() = FileManager.clearAllBooks()

    /** Path of a page's audio in track [code], or null when the page has none. */
    @JvmStatic
    fun lookupAudio(code: Int, page: Int, bookId: String): String? = FileManager.audioFilePath(bookId, code, page)

    /** Decrypts one page file (image or audio) with the file key. */
    @JvmStatic
    fun encryptPage(file: File, key: ByteArray): ByteArray = Security.decryptFile(file, key)

    /** The temporary file the decrypted audio is played from. */
    @JvmStatic
    fun tempFile(): File = FileManager.tempFile("temp.mp3")

    // In-app links (news, bulletin, banners and web pages).

    /**
     * A news or banner link: an http(s) URL the app can open itself becomes [App] (with the URL as
     * fallback), any other http(s) URL [Web]; anything else null.
     */
    fun createNewsLink(url: String, siteId: String): BindingSource? {
        val uri = try { java.net.URI(url.trim()) } catch (e: Exception) { return null }
        if (uri.scheme?.startsWith("http", ignoreCase = true) != true) return null
        val binding = ManagerProvider.parseBindingFromUri(uri)
        return if (binding != null) App(binding, url.trim()) else Web(url.trim())
    }

    /** A banner's URL, read as a news link. */
    fun parseBannerUrl(url: String, siteId: String): BindingSource? = createNewsLink(url, siteId)

    /** Opens a news link: in the app when it can, otherwise in the in-app browser titled [subject]. */
    fun openNewsLink(navController: androidx.navigation.NavController, target: BindingSource, subject: String): Boolean =
        when (target) {
            is App -> openInApp(navController, target.link) || openWeb(navController, target.fallbackUrl, subject)
            is Web -> openWeb(navController, target.url, subject)
            else -> false
        }

    fun handleBannerAction(navController: androidx.navigation.NavController, action: BindingSource, title: String): Boolean =
        openNewsLink(navController, action, title)

    /** Navigates to the screen of an in-app link; false when the app has no screen for it here. */
    fun openInApp(navController: androidx.navigation.NavController, link: BindingSource): Boolean {
        val siteId = utils.SiteSession.currentSiteId() ?: BindingManager.getInstance().getLastSiteId()
        val (destination, args) = when (link) {
            is BookKey -> tw.zallevia.voler.R.id.bookFragment to androidx.core.os.bundleOf("bookId" to link.bookId)
            is SeriesLink -> tw.zallevia.voler.R.id.bookSeriesFragment to androidx.core.os.bundleOf("siteId" to siteId, "series" to link.series)
            is CategoryKey -> tw.zallevia.voler.R.id.categoryBookFragment to
                androidx.core.os.bundleOf("categoryId" to link.categoryId, "categoryName" to "")
            is PublisherBinding -> tw.zallevia.voler.R.id.bookPublisherFragment to
                androidx.core.os.bundleOf("siteId" to siteId, "publisherId" to link.publisherId, "publisherName" to "")
            is ExhibitionBinding -> tw.zallevia.voler.R.id.exhibitionFragment to
                androidx.core.os.bundleOf("themeId" to ExhibitionTheme.Theme.code, "unitId" to link.themeId.toString(), "isPushed" to true)
            is CreatorBinding -> tw.zallevia.voler.R.id.exhibitionFragment to
                androidx.core.os.bundleOf("themeId" to ExhibitionTheme.Creator.code, "unitId" to link.creatorId.toString(), "isPushed" to true)
            is ChoiceBinding -> tw.zallevia.voler.R.id.exhibitionFragment to
                androidx.core.os.bundleOf("themeId" to ExhibitionTheme.Choice.code, "unitId" to link.choiceId.toString(), "isPushed" to true)
            else -> return false
        }
        return try {
            navController.navigate(destination, args)
            true
        } catch (e: IllegalArgumentException) {
            android.util.Log.w("RequestSigner", "Navigation failed: $link", e)
            false
        }
    }

    private fun openWeb(navController: androidx.navigation.NavController, url: String, title: String): Boolean = try {
        navController.navigate(
            tw.zallevia.voler.R.id.webViewFragment2,
            androidx.core.os.bundleOf("url" to url, "title" to title, "enableShare" to true)
        )
        true
    } catch (e: IllegalArgumentException) {
        android.util.Log.w("RequestSigner", "Navigation failed: $url", e)
        false
    }

    /** The URL with its path normalized ("a/./b/../c" to "a/c"), or null when that changes nothing or it does not parse. */
    fun normalizeUrl(url: String): String? = try {
        java.net.URI(url).normalize().toString().takeIf { it != url }
    } catch (e: Exception) {
        null
    }

    fun resolveUrl(url: String): String? = normalizeUrl(url)
}

/** True on a compact window; the callers then lock portrait (same test as [RequestSigner.prefersPortrait]). */
fun isTablet(activity: Activity): Boolean = RequestSigner.prefersPortrait(activity)

/** Pads [view] by the system-bar and cutout insets (Android 15 and later). */
fun applyWindowInsets(window: Window, view: View) = UserInterfaceUtility.applySystemBarInsets(window, view)
