/*
 * Packs many small one-argument callbacks into one function object, with kind choosing the branch.
 * The branches set navigation animations, forward site exits, percent-encode a query pair,
 * hex-format a byte and pull fields out of models. Each branch casts arg to the type it expects,
 * so a mismatched argument throws ClassCastException. Kind 5 is the site lookup that LazyInit(7)
 * hands to AccountBinding, and kinds 4 and 6 feed the announcement controller. Every kind that is
 * not listed, including 1 and 9, falls to else and reads a Bookmarks section.
 */
package app.init

import android.util.Log
import androidx.preference.PreferenceManager
import app.announcement.AnnouncementController
import app.announcement.SiteAction
import app.announcement.SwitchSiteAction
import app.book.BookFileInfo

import java.io.File
import java.net.URLEncoder
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.bookmarks.Bookmarks
import tw.zallevia.voler.models.CollectionBookItemModel
import tw.zallevia.voler.protocols.TclRentingListPayloadItem
import tw.zallevia.voler.protocols.TclSearchPayloadHitItem

class CallbackFunction(val kind: Int) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? = when (kind) {
        2 -> {
            // The cast only asserts a String argument. The value is discarded and Unit is
            // returned.
            arg as String
            Unit
        }
        3 -> {
            val anim = arg as androidx.navigation.AnimBuilder
            // All four transitions (enter, exit and both pop transitions) are set together to
            // fixed resource ids.
            anim.enter = 2130772016
            anim.exit = 2130771997
            anim.popEnter = 2130771996
            anim.popExit = 2130772017
            Unit
        }
        4 -> {
            arg as Boolean
            // The boolean is ignored, so either value schedules a controller refresh through
            // LazyInit(8).
            AnnouncementController.post(LazyInit(8))
            Unit
        }
        5 -> {
            val siteId = arg as String
            // Gives null when the application instance is not available; otherwise it returns the
            // dao's record for siteId.
            TaiwanCloudLibraryApplication.instance
                ?.chateauxDatabase
                ?.chateauxDao()
                ?.get(siteId)
        }
        6 -> {
            val exit = arg as SiteAction
            if (exit is SwitchSiteAction) {
                val preferences = PreferenceManager.getDefaultSharedPreferences(TaiwanCloudLibraryApplication.applicationContext())
                // Only switch-site actions save last_site_id, and apply writes asynchronously.
                // Every action is then posted to siteExits.
                preferences.edit().putString("last_site_id", exit.siteId).apply()
            }
            AnnouncementController.Companion.siteExits.post(exit)
            Unit
        }
        7 -> arg is String
        // True only for Boolean true; the string "true" or the number 1 give false.
        8 -> arg == true

        // Any Number equal to 1.0 passes, so Int 1, 1L and 1.0 give true, while 1.5 or a
        // non-Number give false. Kind 11 behaves the same.
        10 -> arg is Number && arg.toDouble() == 1.0
        11 -> arg is Number && arg.toDouble() == 1.0
        12 -> {
            val (first, second) = arg as Pair<*, *>
            val name = first as String?
            val encoded = URLEncoder.encode(second as String?, "UTF-8")
            "$name=${encoded.replace("+", "%20")}"
        }

        13 -> {
            arg as Boolean
            Unit
        }
        // Pads to two digits: byte 10 gives "0a", and -1 gives "ff".
        14 -> "%02x".format(arg as Byte)
        19 -> (arg as File).isFile
        20 -> (arg as TclRentingListPayloadItem).seqNo
        21 -> (arg as CollectionBookItemModel).seqNo

        22 -> {
            val success = arg as Boolean
            if (!success) {
                // Only failures are logged. Kinds 22, 24, 26 and 27 differ only in their log tag.
                Log.w("CustomBindingFragment", "Failed to load captcha config")
            }
            Unit
        }

        23 -> (arg as BookFileInfo).bookId
        24 -> {
            val success = arg as Boolean
            if (!success) {
                Log.w("LocalSignInFragment", "Failed to load captcha config")
            }
            Unit
        }

        25 -> (arg as TclSearchPayloadHitItem).id
        26 -> {
            val success = arg as Boolean
            if (!success) {
                Log.w("SignInWithLibraryFragment", "Failed to load captcha config")
            }
            Unit
        }

        27 -> {
            val success = arg as Boolean
            if (!success) {
                Log.w("SiteLoginFragment", "Failed to load captcha config")
            }
            Unit
        }

        // A null chapter or section becomes 0, so callers always get an Int.
        28 -> (arg as Bookmarks).chapter ?: 0
        else -> (arg as Bookmarks).section ?: 0
    }
}
