/*
 * Routes LiveData-style callbacks from a book detail screen into UI updates, with each instance
 * bound to one BookFragment and an integer kind that decides how invoke reads its argument. Kinds
 * 0 to 9 take a Boolean, an Int or a book payload and show dialogs, toggle skeleton placeholders,
 * tint action buttons, fill the metadata fields or drive the site login flow. Any other kind
 * treats the argument as a nullable HTML string and shows or fades out a full-screen Compose
 * overlay. Kind 1 starts a LoadingPulse that calls back into a new kind 8 instance with tint
 * colors, and it keeps the pulse in the fragment's composeScope so that a later false can cancel
 * its animator. Every branch that touches the view dereferences binding with !!, so the fragment's
 * view binding must still exist when a callback arrives.
 */
@file:OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

package app.ui

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Context
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.runtime.currentComposer
import app.announcement.FragmentComposeLambda
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.google.gson.Gson
import java.net.URLEncoder
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.cores.Utility
import tw.zallevia.voler.enums.PageLayout
import tw.zallevia.voler.fragments.BookFragment
import tw.zallevia.voler.protocols.TclBookPayloadItem
import tw.zallevia.voler.protocols.TclChateauxProfile
import app.announcement.AccountInputMode
import app.announcement.UrlUtils
import app.book.BookViewModel
import app.bookshelf.ui.ActionClickListener
import app.ui.listeners.DispatchingClickListener
import app.sync.LoadingPulse
import app.util3.FragmentUtils

/**
 * A function object whose meaning depends entirely on kind, so the same class serves many
 * observers; an argument of the wrong runtime type for the kind fails with ClassCastException at
 * the cast in its branch.
 */
class BookFragmentCallback(
    val fragment: BookFragment,
    val kind: Int
) : (Any?) -> Unit {

    /**
     * Each numbered branch ends with return, so the overlay code after the when runs only for
     * kinds outside 0 to 9.
     */
    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                // False does nothing; true builds a dialog from the view model's borrow error
                // title and message, setting each only when non-null, with one button whose null
                // listener just dismisses.
                val show = arg as Boolean
                if (show) {
                    val builder = AlertDialog.Builder(fragment.requireContext())

                    val title = fragment.viewModel.borrowErrorTitle
                    if (title != null) builder.setTitle(title)

                    val message = fragment.viewModel.borrowErrorMessage
                    if (message != null) builder.setMessage(message)

                    builder.setPositiveButton("我知道了", null)
                    builder.show()
                }
                return
            }
            1 -> {
                // True shows all ten skeleton placeholders and starts a pulse; false hides them
                // and stops it. Kind 8 tints the same ten views, so a new placeholder must be
                // added to all three lists.
                val isReflowable = arg as Boolean
                if (isReflowable) {
                    fragment.binding!!.bookCoverImageLoading.root.visibility = View.VISIBLE
                    fragment.binding!!.bookTitleLoading.root.visibility = View.VISIBLE
                    fragment.binding!!.creatorLoading.root.visibility = View.VISIBLE
                    fragment.binding!!.eisbnLoading.root.visibility = View.VISIBLE
                    fragment.binding!!.formatLoading.root.visibility = View.VISIBLE
                    fragment.binding!!.functionsLoading.root.visibility = View.VISIBLE
                    fragment.binding!!.isbnLoading.root.visibility = View.VISIBLE
                    fragment.binding!!.languageLoading.root.visibility = View.VISIBLE
                    fragment.binding!!.publishDateLoading.root.visibility = View.VISIBLE
                    fragment.binding!!.publisherLoading.root.visibility = View.VISIBLE

                    // The pulse is stored on the fragment before it starts so that the false
                    // branch can reach its animator later; each pulse tick delivers an Int tint to
                    // the kind 8 callback.
                    val fraction = LoadingPulse()
                    fragment.composeScope = fraction
                    fraction.startPulse(
                        BookFragmentCallback(fragment, 8)
                    )
                } else {
                    fragment.binding!!.bookCoverImageLoading.root.visibility = View.GONE
                    fragment.binding!!.bookTitleLoading.root.visibility = View.GONE
                    fragment.binding!!.creatorLoading.root.visibility = View.GONE
                    fragment.binding!!.eisbnLoading.root.visibility = View.GONE
                    fragment.binding!!.formatLoading.root.visibility = View.GONE
                    fragment.binding!!.functionsLoading.root.visibility = View.GONE
                    fragment.binding!!.isbnLoading.root.visibility = View.GONE
                    fragment.binding!!.languageLoading.root.visibility = View.GONE
                    fragment.binding!!.publishDateLoading.root.visibility = View.GONE
                    fragment.binding!!.publisherLoading.root.visibility = View.GONE

                    // Only the animator is cancelled and composeScope keeps the old pulse until
                    // the next true replaces it; with no pulse ever started, nothing happens.
                    fragment.composeScope?.let { fraction ->
                        val animator = fraction.animator as ValueAnimator?
                        animator?.cancel()
                    }
                }
                return
            }
            2 -> {
                // Switches the collect button between the on color with the remove label and the
                // normal text color with the add label; skipped when the fragment has no activity,
                // because fragment.resources needs an attached context.
                val isEnabled = arg as Boolean
                val scope = fragment.activity
                if (scope != null) {
                    if (isEnabled) {
                        fragment.binding!!.collectButtonImage.imageTintList =
                            fragment.resources.getColorStateList(R.color.bookF_switchOn, null)
                        fragment.binding!!.collectButtonLabel.setTextColor(
                            fragment.resources.getColor(R.color.bookF_switchOn, null)
                        )
                        fragment.binding!!.collectButtonLabel.text =
                            fragment.resources.getString(R.string.book_collect_remove)
                    } else {
                        fragment.binding!!.collectButtonImage.imageTintList =
                            fragment.resources.getColorStateList(R.color.bookF_text, null)
                        fragment.binding!!.collectButtonLabel.setTextColor(
                            fragment.resources.getColor(R.color.bookF_text, null)
                        )
                        fragment.binding!!.collectButtonLabel.text =
                            fragment.resources.getString(R.string.book_collect_add)
                    }
                }
                return
            }
            3 -> {
                // A null payload means no book data: the detail layout is hidden and the
                // not-in-stock layout is shown in its place.
                val item = arg as TclBookPayloadItem?
                if (item != null) {
                    if (fragment.activity != null) {
                        val context = fragment.requireContext()
                        // Glide loads the medium-size cover, scaled with fitCenter, into the cover
                        // view.
                        Glide.with(context).load(item.coverImageUrl.medium).fitCenter()
                            .into(fragment.binding!!.bookCoverImage)
                        fragment.updateActionState()

                        fragment.binding!!.bookTitleText.text = item.bookTitle
                        val publisherName = item.publisher
                        val publisherId = item.publisherId

                        fragment.binding!!.publisherText.text = publisherName
                        // The publisher becomes a link only when both name and id exist; otherwise
                        // it copies the creator text color and loses its listener and
                        // clickability, so a view that held an earlier payload's link does not
                        // keep it.
                        if (publisherName != null && publisherId != null) {
                            fragment.binding!!.publisherText.setTextColor(
                                ContextCompat.getColor(
                                    fragment.requireContext(),
                                    R.color.bookDetail_publisherText
                                )
                            )
                            fragment.binding!!.publisherText.setOnClickListener(
                                ActionClickListener(fragment, publisherId, publisherName, 1)
                            )
                        } else {
                            fragment.binding!!.publisherText.setTextColor(
                                fragment.binding!!.creatorText.textColors
                            )
                            fragment.binding!!.publisherText.setOnClickListener(null)
                            fragment.binding!!.publisherText.isClickable = false
                        }

                        // Keeps the first ten characters, the date part of an ISO-style string,
                        // and turns dashes into slashes, e.g. 2021-03-05T08:00:00 becomes
                        // 2021/03/05; the value needs at least ten characters, as substring throws
                        // otherwise.
                        fragment.binding!!.publishDateText.text =
                            item.publishDate?.substring(0, 10)?.replace("-", "/")

                        // Languages are joined with the ideographic comma; a null list falls back
                        // to a fixed Traditional Chinese label, while an empty list gives an empty
                        // string.
                        fragment.binding!!.languageText.text =
                            item.languages?.joinToString("、") ?: "正體中文"

                        // Only a pageLayout equal to PageLayout.Reflowable.value gets the
                        // reflowable label; every other value is labelled fixed layout.
                        fragment.binding!!.formatText.text =
                            if (item.pageLayout == PageLayout.Reflowable.value) "流動式" else "固定式"

                        // An empty series string counts as missing and hides the row; otherwise
                        // the text opens a DispatchingClickListener with kind 7 and the series
                        // name.
                        val seriesName = item.series?.takeIf { it.isNotEmpty() }
                        if (seriesName == null) {
                            fragment.binding!!.seriesLayout.visibility = View.GONE
                            fragment.binding!!.seriesText.setOnClickListener(null)
                        } else {
                            fragment.binding!!.seriesText.text = seriesName
                            fragment.binding!!.seriesText.setOnClickListener(
                                DispatchingClickListener(7, fragment, seriesName)
                            )
                            fragment.binding!!.seriesLayout.visibility = View.VISIBLE
                        }

                        // Null categories become an empty list, so both null and empty hide the
                        // Compose category row.
                        val chips = item.categories.orEmpty()
                        if (chips.isEmpty()) {
                            fragment.binding!!.bookCategoriesCompose!!.visibility = View.GONE
                        } else {
                            // The creator text color is read here, outside the composition, and
                            // passed as a raw long together with a color resource value into
                            // BookCategoryContent, which the FlowRow lays out with 8 dp gaps.
                            val textColor = Color(fragment.binding!!.creatorText.currentTextColor)
                            fragment.binding!!.bookCategoriesCompose!!.visibility = View.VISIBLE
                            fragment.binding!!.bookCategoriesCompose!!.setContent {
                                // Each category as "parent › child", a link to its books.
                                val content = BookCategoryContent(chips, colorResource(2131034823).value.toLong(), fragment, textColor.value.toLong())
                                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { with(content) { invoke() } }
                            }
                        }

                        // The creator line is built from the article author, picture author and
                        // translator by Utility.getCreatorString.
                        fragment.binding!!.creatorText.text =
                            Utility.getCreatorString(item.articleAuthor, item.pictureAuthor, item.translator)

                        // ISSN takes priority over ISBN in the shared row and the label switches
                        // to match; the row is hidden only when both are null.
                        val issn = item.issn
                        if (issn != null) {
                            fragment.binding!!.isbnLabel.text = fragment.resources.getString(R.string.app_issn)
                            fragment.binding!!.isbnText.text = issn
                        } else {
                            val isbn = item.isbn
                            if (isbn != null) {
                                fragment.binding!!.isbnLabel.text = fragment.resources.getString(R.string.app_isbn)
                                fragment.binding!!.isbnText.text = isbn
                            } else {
                                fragment.binding!!.isbnLayout.visibility = View.GONE
                            }
                        }

                        val eisbn = item.eisbn
                        if (eisbn != null) {
                            fragment.binding!!.eisbnText.text = eisbn
                        } else {
                            fragment.binding!!.eisbnLayout.visibility = View.GONE
                        }

                        // Copy info is shown only when its message is present; kind 7 reads the
                        // same message for the borrow confirmation.
                        val copyMsg = item.copyInfo?.message
                        if (copyMsg != null) {
                            fragment.binding!!.copyInfoText.text = copyMsg
                            fragment.binding!!.copyInfoLayout.visibility = View.VISIBLE
                        } else {
                            fragment.binding!!.copyInfoLayout.visibility = View.GONE
                        }

                        fragment.binding!!.introText.text = item.intro

                        // Tags follow the same null-or-empty rule as the series and are rendered
                        // by FragmentComposeLambda with kind 1.
                        val tags = item.tags?.takeIf { it.isNotEmpty() }
                        if (tags != null) {
                            fragment.binding!!.bookTagsCompose.visibility = View.VISIBLE
                            fragment.binding!!.bookTagsCompose.setContent {
                                FragmentComposeLambda(1, fragment, tags).invoke(currentComposer, 0)
                            }
                        } else {
                            fragment.binding!!.bookTagsCompose.visibility = View.GONE
                        }
                    }
                } else {
                    fragment.binding!!.bookDataLayout.visibility = View.GONE
                    fragment.binding!!.bookNotInStockLayout.visibility = View.VISIBLE
                }
                return
            }
            4 -> {
                // True starts a login: an OAuth web page when the site profile defines an entry
                // point, or the inline account form otherwise. False hides the form and the soft
                // keyboard.
                val isSignedIn = arg as Boolean
                if (isSignedIn) {
                    var chateauxUid: String? = null
                    // Finds the stored site whose id matches the fragment's siteId, parses its
                    // JSON profile with Gson and takes the sign-in OAuth entry point. The user id
                    // is captured only when an entry point exists; a missing application instance
                    // or site also yields null and falls through to the inline form.
                    val url = TaiwanCloudLibraryApplication.instance?.let { app ->
                        val chateaux = app.chateauxDatabase.chateauxDao().getAll().find { candidate ->
                            candidate.id == fragment.siteId
                        }
                        val oauthEntryPoint = if (chateaux != null) {
                            val gson = Gson()
                            val chateauxProfile =
                                gson.fromJson(chateaux.profile, TclChateauxProfile::class.java)
                            chateauxProfile.signIn.oauthEntryPoint
                        } else {
                            null
                        }
                        if (oauthEntryPoint != null) {
                            chateauxUid = app.accountState.userIdLive.value
                            oauthEntryPoint
                        } else {
                            null
                        }
                    }
                    if (url != null) {
                        val destination = fragment.findNavController().currentDestination
                        if (destination != null) {
                            // Navigation happens only while the book screen is still the current
                            // destination, so a callback that arrives after the user has moved
                            // elsewhere does nothing.
                            if (destination.id == R.id.bookFragment) {
                                val uid = chateauxUid
                                // With no user id the flow stops here and reloginLiveData is left
                                // unchanged.
                                if (uid != null) {
                                    // The account id is encrypted into the OAuth state parameter
                                    val keyStr = "BASE64_AES_KEY_PLACEHOLDER"
                                    val ivStr = "b32umIt7g+AEtotf7lXCBw=="
                                    val keyBytes = Base64.decode(keyStr, 0 /* DEFAULT */)
                                    val ivBytes = Base64.decode(ivStr, 0 /* DEFAULT */)
                                    val secretKeySpec = SecretKeySpec(keyBytes, 0, keyBytes.size, "AES")
                                    val ivParameterSpec = IvParameterSpec(ivBytes, 0, ivBytes.size)
                                    // Encrypts the UTF-8 user id with AES in CBC mode with PKCS7
                                    // padding, where mode 1 is Cipher.ENCRYPT_MODE, using a key
                                    // and IV decoded from Base64 constants. The ciphertext is
                                    // Base64-encoded with default flags, which can add line breaks
                                    // and plus, slash and equals signs, so URLEncoder escapes them
                                    // before they go into a query value.
                                    val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                                    cipher.init(1, secretKeySpec, ivParameterSpec)
                                    val content = uid
                                    val charset = Charsets.UTF_8
                                    val bytes = content.toByteArray(charset)
                                    val encrypted = cipher.doFinal(bytes)
                                    val encryptedBase64Str = Base64.encodeToString(encrypted, 0)
                                    val encodedState = URLEncoder.encode(encryptedBase64Str, "utf-8")

                                    val navController = fragment.findNavController()
                                    // The result has the form url?state=android__ followed by the
                                    // encoded ciphertext. Setting reloginLiveData to false
                                    // afterwards clears the relogin request once navigation is
                                    // issued.
                                    val urlWithState = "$url?state=android__$encodedState"
                                    FragmentUtils.safeNavigate(navController, ActionToWebView2(urlWithState))
                                    fragment.viewModel.reloginLiveData.value = false
                                }
                            }
                        }
                    } else {
                        // Without a pending error the account field is cleared and the form
                        // expanded; after an error, the typed account is kept.
                        if (fragment.viewModel.lastReloginError == null) {
                            fragment.binding!!.siteAccountInput!!.setText("")
                            fragment.collapsed = false
                        }
                        // The view model is accessed before the site settings are read
                        fragment.viewModel
                        val siteId = fragment.siteId
                        val siteBinding = BookViewModel.findBinding(siteId)
                        // No site binding gives Fixed. An empty login account id together with a
                        // site account id that matches UrlUtils.schemePattern gives InputRequired,
                        // whatever the editable flag. Otherwise reloginAccountEditable equal to
                        // true gives Collapsible, and null or false gives Fixed.
                        val mode = if (siteBinding == null) {
                            AccountInputMode.Fixed
                        } else {
                            val editable = BookViewModel.findSignInProfile(siteId)?.reloginAccountEditable
                            val loginAccountId = siteBinding.loginAccountId
                            val siteAccountId = siteBinding.siteAccountId
                            if (loginAccountId.isNullOrEmpty() &&
                                UrlUtils.schemePattern.find(siteAccountId)?.value != null
                            ) {
                                AccountInputMode.InputRequired
                            } else if (editable == true) {
                                AccountInputMode.Collapsible
                            } else {
                                AccountInputMode.Fixed
                            }
                        }
                        fragment.loginMode = mode
                        val binding = fragment.binding!!
                        fragment.viewModel
                        // The sign-in profile's account placeholder becomes the hint, with a fixed
                        // account label used when it is null or empty.
                        val placeholder = BookViewModel.findSignInProfile(fragment.siteId)?.accountIdPlaceHolder
                        binding.siteAccountInput!!.hint =
                            if (placeholder.isNullOrEmpty()) "帳號" else placeholder
                        fragment.updateLoginPrompt()
                        fragment.binding!!.siteLoginLayout.visibility = View.VISIBLE

                        // A pending relogin error is shown once and then cleared, so the next true
                        // neither repeats the dialog nor keeps the typed account, given the check
                        // above.
                        val loginMsgToShow = fragment.viewModel.lastReloginError
                        if (loginMsgToShow != null) {
                            AlertDialog.Builder(fragment.requireContext())
                                .setMessage(loginMsgToShow)
                                .setPositiveButton("我知道了", null)
                                .show()
                            fragment.viewModel.lastReloginError = null
                        }
                    }
                } else {
                    fragment.binding!!.siteLoginLayout.visibility = View.GONE
                    // The keyboard is hidden through the fragment view's window token; if the view
                    // is already gone, this step is skipped.
                    fragment.view?.let { v -> (fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0) }
                }
                return
            }
            5 -> {
                // True shows the borrow success dialog with errorLiveData's current value as its
                // message; the positive button, which points to the user's bookshelf, uses
                // BookClickListener kind 0, and the negative button only dismisses.
                val success = arg as Boolean
                if (success) {
                    val builder = AlertDialog.Builder(fragment.requireContext())
                    builder.setTitle("借閱成功！")
                        .setMessage(fragment.viewModel.errorLiveData.value)
                        .setCancelable(true)
                        .setPositiveButton("前往「我的書櫃」下載閱讀", BookClickListener(fragment, 0))
                        .setNegativeButton("繼續逛逛", null)
                    builder.create().show()
                }
                return
            }
            6 -> {
                val visible = arg as Boolean
                fragment.binding!!.bookLoading.setLoading(visible)
                return
            }
            7 -> {
                // Asks for confirmation before a borrow; the positive button uses
                // BookClickListener kind 1.
                val isAvailable = arg as Boolean
                if (isAvailable) {
                    val builder = AlertDialog.Builder(fragment.requireContext())
                    // The current book is cast to a nullable payload; when it or its copy message
                    // is missing, only the plain question is shown, otherwise the message comes
                    // first, followed by a blank line and the question.
                    val item = fragment.viewModel.bookLiveData.value as TclBookPayloadItem?
                    val copyInfo = item?.copyInfo
                    val copyInfoMsg = copyInfo?.message
                    val dialogMsg = if (item != null && copyInfo != null && copyInfoMsg != null) {
                        copyInfoMsg + "\n\n是否確定借閱此書？"
                    } else {
                        "是否確定借閱此書？"
                    }
                    builder.setMessage(dialogMsg)
                        .setCancelable(true)
                        .setPositiveButton("確定借閱", BookClickListener(fragment, 1))
                        .setNegativeButton("取消", null)
                    builder.create().show()
                }
                return
            }
            8 -> {
                // Receives each tint from the pulse started in kind 1 and applies it to the
                // backgrounds of the same ten placeholders.
                val tintColor = arg as Int
                fragment.binding!!.bookCoverImageLoading.root.background.setTint(tintColor)
                fragment.binding!!.bookTitleLoading.root.background.setTint(tintColor)
                fragment.binding!!.creatorLoading.root.background.setTint(tintColor)
                fragment.binding!!.eisbnLoading.root.background.setTint(tintColor)
                fragment.binding!!.formatLoading.root.background.setTint(tintColor)
                fragment.binding!!.functionsLoading.root.background.setTint(tintColor)
                fragment.binding!!.isbnLoading.root.background.setTint(tintColor)
                fragment.binding!!.languageLoading.root.background.setTint(tintColor)
                fragment.binding!!.publishDateLoading.root.background.setTint(tintColor)
                fragment.binding!!.publisherLoading.root.background.setTint(tintColor)
                return
            }
            9 -> {
                // Same pattern as kind 2, for the rent button, switching between the rented and
                // rent labels.
                val isEnabled = arg as Boolean
                val scope = fragment.activity
                if (scope != null) {
                    if (isEnabled) {
                        fragment.binding!!.rentButtonImage.imageTintList =
                            fragment.resources.getColorStateList(R.color.bookF_switchOn, null)
                        fragment.binding!!.rentButtonLabel.setTextColor(
                            fragment.resources.getColor(R.color.bookF_switchOn, null)
                        )
                        fragment.binding!!.rentButtonLabel.text =
                            fragment.resources.getString(R.string.book_rented)
                    } else {
                        fragment.binding!!.rentButtonImage.imageTintList =
                            fragment.resources.getColorStateList(R.color.bookF_text, null)
                        fragment.binding!!.rentButtonLabel.setTextColor(
                            fragment.resources.getColor(R.color.bookF_text, null)
                        )
                        fragment.binding!!.rentButtonLabel.text =
                            fragment.resources.getString(R.string.book_rent)
                    }
                }
                return
            }
        }

        // Here the argument is a nullable HTML string: non-null enables the back callback and
        // shows an overlay, while null disables the callback and fades out any existing overlay.
        val htmlContent = arg as String?
        val isHtml = htmlContent != null
        fragment.backPressedCallback.isEnabled = isHtml
        if (htmlContent != null) {
            // removeOverlay runs before a new overlay is created and stored in overlayView.
            fragment.removeOverlay()

                val activity = fragment.activity
                // The overlay attaches to the first child of the activity's content view rather
                // than to the fragment's own view; without an activity or such a child nothing is
                // added, though the back callback stays enabled.
                val content = activity?.findViewById<ViewGroup>(android.R.id.content)
                val root = content?.getChildAt(0) as? ViewGroup

                if (root != null) {
                    val composeView = ComposeView(root.context).apply {
                        // A translationZ of 100 dp, converted through the display density, lifts
                        // the overlay above its siblings; at density 3 it is 300 px. The overlay
                        // starts transparent and fades in over 200 ms.
                        translationZ = resources.displayMetrics.density * 100
                        alpha = 0f
                        setContent { FragmentComposeLambda(2, htmlContent, fragment).invoke(currentComposer, 0) }
                    }
                    root.addView(composeView, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ))

                    composeView.animate().alpha(1f).setDuration(200).start()
                    fragment.overlayView = composeView
                }
        } else {
            // overlayView is cleared at once and the view is only detached in the end action of a
            // 200 ms fade, so an overlay added during the fade is not touched by this removal.
            fragment.overlayView?.let {
                fragment.overlayView = null
                it.animate().alpha(0f).setDuration(200).withEndAction(
                    { (it.parent as? ViewGroup)?.removeView(it) }
                ).start()
            }
        }
    }
}
