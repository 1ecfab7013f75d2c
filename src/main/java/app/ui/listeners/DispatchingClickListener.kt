/*
 * Routes clicks from many views through one View.OnClickListener class: an integer code fixed at
 * construction picks the branch, and that branch casts the two untyped objects to the types it
 * needs. The branches edit the search history kept in SharedPreferences, open a bound site's
 * sign-in page or library screen, delete a bookmark with an undo snackbar, navigate to book
 * screens, switch a PDF page's audio clip, and cancel a pending QR verification. Any code outside
 * 0 to 9 falls into the QR-cancel branch. So target and payload must match what that branch
 * expects, or the cast throws.
 */
package app.ui.listeners

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.google.android.material.snackbar.Snackbar
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.navigation.fragment.NavHostFragment
import app.apikey.VerificationDialogState
import app.bookshelf.ui.BookGridCallback
import app.bookshelf.ui.BookmarkAdapter
import app.bookshelf.ui.BookmarkViewHolder
import app.bookshelf.ui.ChapterViewHolder
import app.bookshelf.ui.ExhibitionGridAdapter
import app.bookshelf.ui.ItemListAdapter
import app.bookshelf.ui.MultiTypeListAdapter
import app.bookshelf.ui.NewsSiteAdapter
import app.bookshelf.ui.SearchHistoryViewHolder
import app.analytics.LogHelper
import app.sync.BookmarkManager
import app.ui.BindSiteWebViewFragmentArgs
import app.ui.BookToBookSeriesAction
import app.ui.BookmarkAddClickListener
import app.util3.FragmentUtils
import tw.zallevia.voler.database.bookmarks.Bookmarks
import tw.zallevia.voler.fragments.AccountFragment
import tw.zallevia.voler.fragments.BindSiteCommonLibraryFragment
import tw.zallevia.voler.fragments.BookFragment
import tw.zallevia.voler.fragments.ExhibitionFragment
import tw.zallevia.voler.fragments.PdfViewerFragment
import tw.zallevia.voler.models.AudioModel
import tw.zallevia.voler.models.BindingPointInfoModel
import tw.zallevia.voler.models.BookGridItemModel
import tw.zallevia.voler.models.ExhibitionConspicuousModel
import tw.zallevia.voler.models.SiteBindingModel
import tw.zallevia.voler.security.QRVerificationException
import kotlinx.coroutines.CompletableDeferred

/**
 * Click listener that runs one of several click handlers, chosen by [actionType],
 * on the objects given as [target] and [payload].
 */
class DispatchingClickListener(
    @JvmField val actionType: Int,
    @JvmField val target: Any,
    @JvmField val payload: Any
) : android.view.View.OnClickListener {
    /**
     * Nothing checks target and payload against actionType at construction, so a mismatched
     * pairing only shows up here as a ClassCastException when the view is clicked.
     */
    override fun onClick(view: android.view.View) {
        when (actionType) {
            // 0: Material Components' Snackbar.setAction click (runs the action, then dismisses with DISMISS_EVENT_ACTION).
            0 -> Unit
            1 -> {
                // AccountFragment takes no action on the clicked item
                (target as ItemListAdapter).listener as AccountFragment
                val item = payload as BindingPointInfoModel
            }
            2 -> {
                // Case 2 hands the model to whatever BookGridCallback is set as the list adapter's
                // listener. Case 3 does the same through the exhibition grid adapter's fragment.
                val model = payload as BookGridItemModel
                ((target as ItemListAdapter).listener as BookGridCallback).onBookClick(model)
            }
            3 -> {
                val model = payload as BookGridItemModel
                (target as ExhibitionGridAdapter).fragment.onBookClick(model)
            }
            4 -> {
                val historyItem = (payload as SearchHistoryViewHolder).bindingAdapterPosition
                // A bindingAdapterPosition of -1 means the holder is no longer bound, for example
                // during a removal animation, so the click is dropped instead of indexing the list
                // with -1.
                if (historyItem == -1) return
                val adapter = target as MultiTypeListAdapter
                // adapter.state must hold the displayed history strings in row order, so row 2
                // maps to items[2].
                val items = (adapter).state as List<String>
                val itemStr = items[historyItem]
                val prefs = adapter.host as android.content.SharedPreferences
                // The empty-set default means a missing key still yields a set. The string is then
                // removed by value, and since a set holds each string once, exactly that entry
                // goes.
                val historySet = prefs.getStringSet("search_history", mutableSetOf())!!
                historySet.remove(itemStr)
                val editor = prefs.edit()
                // These are two synchronous commits: the first clears the key, and the second
                // writes the shortened set. commit() blocks the calling thread until each write
                // finishes.
                editor.remove("search_history")
                editor.commit()
                val newSet = historySet
                editor.putStringSet("search_history", newSet)
                editor.commit()
                // The row list is rebuilt from the set, so its order follows the set's iteration
                // order rather than the previous row order. notifyDataSetChanged then rebinds
                // every row.
                adapter.state = ArrayList(newSet).toList()
                adapter.notifyDataSetChanged()
            }
            5 -> {
                // Case 5 uses the same -1 guard. The row's site model supplies the id used to find
                // the full site record in the loader's current list.
                val position = (target as ChapterViewHolder).bindingAdapterPosition
                if (position != -1) {
                    val adapter = payload as NewsSiteAdapter
                    val fragment = adapter.fragment as BindSiteCommonLibraryFragment
                    val item = adapter.items!![position] as SiteBindingModel
                    val vm = fragment.viewModel
                    val list = vm.sitesLoader.value.value
                    // If the loader has no list yet, or no entry has this id, the click does
                    // nothing.
                    val book = list?.find { it.id == item.id }
                    if (book != null) {
                        // The site's profile is a JSON string that Gson parses into the profile
                        // class. A non-null OAuth entry point sends the user to the web sign-in
                        // page; otherwise the user goes straight to the destination below with a
                        // siteId argument.
                        val entryPoint = com.google.gson.Gson().fromJson(book.profile, tw.zallevia.voler.protocols.TclChateauxProfile::class.java)
                        val oauth = entryPoint.signIn.oauthEntryPoint
                        if (oauth != null) {
                            // The current user id must already be loaded, because the !! throws if
                            // userIdLive holds no value.
                            val appEntry = vm.app.accountState.userIdLive.value!!
                            // The value travels encrypted in the OAuth state parameter
                            val key_bytes = android.util.Base64.decode("7Sgsv9on3AZFEPXqV7Ky71tbKubPFc67", 0)
                            val iv_bytes = android.util.Base64.decode("b32umIt7g+AEtotf7lXCBw==", 0)
                            // The user id is encrypted with AES in CBC mode using the key and IV
                            // above, and PKCS7 padding fills the last 16-byte block.
                            val secretKey = javax.crypto.spec.SecretKeySpec(key_bytes, 0, key_bytes.size, "AES")
                            val ivSpec = javax.crypto.spec.IvParameterSpec(iv_bytes, 0, iv_bytes.size)
                            val cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS7Padding")
                            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, secretKey, ivSpec)
                            val data_bytes = appEntry.toByteArray(kotlin.text.Charsets.UTF_8)
                            val enc_bytes = cipher.doFinal(data_bytes)
                            // Base64 flag 0 (DEFAULT) can insert line breaks. URL-encoding turns
                            // those, along with +, / and =, into percent escapes so the value
                            // survives in the query string.
                            val encoded = android.util.Base64.encodeToString(enc_bytes, 0)
                            val encodedVal = java.net.URLEncoder.encode(encoded, "utf-8")
                            val navController = NavHostFragment.findNavController(fragment)
                            // The state is appended with "?", so the entry point is expected to
                            // carry no query of its own.
                            val uri = oauth + "?state=android__" + encodedVal
                            FragmentUtils.safeNavigate(navController, BindSiteWebViewFragmentArgs(uri))
                        } else {
                            val navController = NavHostFragment.findNavController(fragment)
                            val enc_item_id = item.id
                            val item_args = HashMap<String, String>()
                            // A null site id throws here, before any navigation is attempted.
                            if (enc_item_id == null) {
                                throw IllegalArgumentException("Argument \"siteId\" is marked as non-null but was passed a null value.")
                            }
                            item_args["siteId"] = enc_item_id
                            try {
                                val bundle = Bundle()
                                if (item_args.containsKey("siteId")) {
                                    bundle.putString("siteId", item_args["siteId"])
                                }
                                // navigate throws IllegalArgumentException when the target is not
                                // reachable from the current destination, such as after a quick
                                // second tap has already navigated. That case is logged and
                                // ignored.
                                navController.navigate(2131296324, bundle, null)
                            } catch (e2: IllegalArgumentException) {
                                Log.e("NavControllerExt", "Navigation failed", e2)
                            }
                        }
                    }
                }
            }
            6 -> {
                // Case 6 deletes the tapped bookmark, both from the fragment's adapter list and
                // from the persisted store.
                val position = (target as BookmarkViewHolder).bindingAdapterPosition
                if (position != -1) {
                    val adapter = payload as BookmarkAdapter
                    val frag = adapter.fragment
                    val bookmarkAdapter = frag.adapter
                    if (bookmarkAdapter != null) {
                        val listApi = bookmarkAdapter.bookmarks
                        var removed: Bookmarks? = null
                        // The bounds check skips a stale position.
                        // notifyItemRangeRemoved(position, 1) animates only that row out.
                        if (position >= 0 && position < listApi.size) {
                            removed = listApi.removeAt(position)
                            bookmarkAdapter.notifyItemRangeRemoved(position, 1)
                        }
                        if (removed != null) {
                            // The stored bookmark is removed only if the in-memory removal
                            // succeeded. The fragment then refreshes its empty-list state, and the
                            // undo action receives the removed item and its old position.
                            BookmarkManager.removeBookmark(removed.bookId, removed.pageIndex)
                            frag.updateEmptyState()
                            // "Bookmark removed", above the viewer's menu bar, with an undo that puts it back.
                            Snackbar.make(frag.binding!!.root, 2131951665, Snackbar.LENGTH_LONG)
                                .setAnchorView(frag.activity?.findViewById<View>(2131297371))
                                .setAction(2131952046, BookmarkAddClickListener(removed, bookmarkAdapter, position, frag))
                                .show()
                        }
                    }
                }
            }
            7 -> {
                // Case 7 navigates from the book fragment using its siteId and the payload string
                // as the action's two arguments.
                val fragment = target as BookFragment
                val navController = NavHostFragment.findNavController(fragment)
                val siteId = fragment.siteId
                FragmentUtils.safeNavigate(navController, BookToBookSeriesAction(siteId, payload as String))
            }
            8 -> {
                // Case 8 does nothing when the exhibition item has no bookId. Otherwise it opens
                // the destination with that id, logging a navigation failure the same way case 5
                // does.
                val bookIds = (target as ExhibitionConspicuousModel).bookId
                if (bookIds != null) {
                    val conspicuousItem = payload as ExhibitionFragment
                    val navController = NavHostFragment.findNavController(conspicuousItem)
                    val arguments_ = HashMap<String, String>()
                    arguments_["bookId"] = bookIds
                    try {
                        val bundle = Bundle()
                        if (arguments_.containsKey("bookId")) {
                            bundle.putString("bookId", arguments_["bookId"])
                        }
                        navController.navigate(2131296342, bundle, null)
                    } catch (e: IllegalArgumentException) {
                        Log.e("NavControllerExt", "Navigation failed", e)
                    }
                }
            }
            9 -> {
                val itemId = (target as PdfViewerFragment)
                val downloadState = itemId.viewModel

                // Case 9 uses the payload's code to select an audio clip. The current page from
                // pageLive, together with that code's entry in audioMapLive, decides whether to
                // preload the clip or tear playback down.
                val finalDownloadState = (payload as AudioModel).code

                // With no current page, nothing changes, not even currentAudioIdLive.
                val audibleState = downloadState.pageLive.value as Int?
                if (audibleState != null) {
                    val audibleFlag = audibleState.toInt()

                    val finalAudibility = downloadState.audioMapLive.value as Map<Int, Boolean>?
                    val currentState = finalAudibility ?: emptyMap()

                    // A missing code counts as not audible, the same as false, and a null map acts
                    // as empty. For example, with the map {3: true}, code 3 calls
                    // preloadAudio(page, 3), while code 5 takes the stop path.
                    val isAudible = currentState[finalDownloadState]

                    if (isAudible == true) {
                        downloadState.preloadAudio(audibleFlag, finalDownloadState)
                    } else {
                        downloadState.cancelPendingUpdates()

                        // A failing stop() is only logged, so release and the state reset below
                        // still run.
                        try {
                            val player = downloadState.mediaPlayer
                            player?.stop()
                        } catch (e: Exception) {
                            LogHelper.logException(e, StringBuilder("changeAudio stop: "), "PdfViewerViewModel")
                        }

                        val player = downloadState.mediaPlayer
                        player?.release()

                        downloadState.mediaPlayer = null
                        // -1 marks that no page and no clip are playing.
                        downloadState.playingPage = -1
                        downloadState.playingCode = -1
                        // postValue queues each update for the main thread, so observers later see
                        // a duration and position of 0.
                        downloadState.durationLive.postValue(0)

                        downloadState.positionLive.postValue(0)

                        // playing is posted false only when it is currently true, which avoids a
                        // redundant update.
                        if (downloadState.playingLive.value == true) {
                            val falsiAnswer = false
                            downloadState.playingLive.postValue(falsiAnswer)
                        }
                    }

                    // The chosen code is published on both paths, so observers see this clip as
                    // current whether it was preloaded or playback was cleared.
                    downloadState.currentAudioIdLive.postValue(finalDownloadState)
                }
            }
            else -> {
                // The QR verification dialog's cancel button (ShowQrDialogAction)
                val args = target as VerificationDialogState
                val callback = payload as CompletableDeferred<String>
                Log.i("QRCodeVerification", "使用者取消 QR 驗證")
                args.dismiss()
                // dismiss() runs on every click, but the flag lets only the first cancel fail the
                // deferred with UserCancelled; any later path finds dismissed already set.
                if (!args.dismissed) {
                    args.dismissed = true
                    callback.completeExceptionally(QRVerificationException.UserCancelled())
                }
            }
        }
    }
}
