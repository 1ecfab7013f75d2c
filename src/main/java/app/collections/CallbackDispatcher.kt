/*
 * Packs many unrelated one-argument callbacks into one function object. The integer sink picks a
 * branch of invoke, and that branch casts the stored source, and usually the argument, to the
 * types it expects. Some branches are predicates that return Boolean, some return a looked-up
 * value, and the rest act on UI or state and return Unit. A sink paired with a source of the wrong
 * type fails with ClassCastException only when invoke runs. Any code without its own branch takes
 * the final one.
 */
package app.collections

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.announcement.SiteAnnouncementKey
import app.binding.AnimationState
import app.binding.BindingCallback
import app.binding.DialogClickHandler
import app.book.CloudLibraryViewModel
import app.bookshelf.ui.ItemListAdapter
import app.io.ErrorState
import app.newsbody.ObjectShape
import app.sync.BindingManager
import app.sync.BookManager
import app.sync.EpubWebViewerHook
import app.ui.ChateauPickListener
import app.ui.SortComparator
import app.util4.matchesValidator
import kotlin.jvm.internal.Ref
import kotlin.math.min
import androidx.compose.ui.graphics.GraphicsLayerScope
import org.json.JSONObject
import org.json.JSONTokener
import tw.zallevia.voler.BindSiteActivity
import tw.zallevia.voler.MainActivity
import tw.zallevia.voler.R
import tw.zallevia.voler.SignInActivity
import tw.zallevia.voler.customViews.RegularButtonView
import tw.zallevia.voler.customViews.WrappingGridView
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.fragments.AccountFragment
import tw.zallevia.voler.fragments.BindSiteCommonLibraryFragment
import tw.zallevia.voler.fragments.CustomBindingFragment
import tw.zallevia.voler.fragments.DiagnosisFragment
import tw.zallevia.voler.fragments.LocalSignInFragment
import tw.zallevia.voler.fragments.NewArrivalFragment
import tw.zallevia.voler.fragments.NewsBodyFragment
import tw.zallevia.voler.fragments.SignInWithLibraryFragment
import tw.zallevia.voler.fragments.ViewerSearchFragment
import tw.zallevia.voler.fragments.ViewerTocFragment
import tw.zallevia.voler.models.BindingPointInfoModel
import tw.zallevia.voler.models.BookGridItemModel
import tw.zallevia.voler.models.TelsaRenModel
import tw.zallevia.voler.protocols.TclCaptchaUpdatePrompt

/**
 * One-argument callback whose behaviour is chosen by the [sink] code given at construction.
 */
class CallbackDispatcher(
    val source: Any?,
    val sink: Int,
) : (Any?) -> Any? {

    /**
     * Builds the sink-4 dispatcher, which holds only the activity. The manager argument is not
     * stored; code 4 reads the binding count statically instead.
     */
    internal constructor(bindingManager: BindingManager, activity: SignInActivity) : this(activity, 4)

    /**
     * The return type depends on the branch: Boolean for the checks, a String or an arbitrary
     * result for the lookups, and Unit for the side-effect branches.
     */
    override fun invoke(value: Any?): Any? =
        when (sink) {
            // 0, 1: the Kotlin standard library's AbstractCollection/AbstractMap toString ("(this Collection)", "(this Map)").
            2 -> {
                (source as ErrorState).failed = true
                // Marks the shared error state as failed whatever the argument is.
                Unit
            }
            3 -> {
                // A null argument is stored as 0L, so the holder never keeps a stale value after a
                // null.
                val widths = value as Long?
                (source as Ref.LongRef).element = widths ?: 0L
                Unit
            }
            4 -> {
                val activity = source as SignInActivity
                // With no bindings yet the user is sent to bind a site first; otherwise straight
                // to the main screen.
                if (BindingManager.getBindingCount() == 0) {
                    activity.startActivity(
                        Intent(
                            activity,
                            BindSiteActivity::class.java
                        )
                    )
                } else {
                    activity.startActivity(
                        Intent(
                            activity,
                            MainActivity::class.java
                        )
                    )
                }
                Unit
            }
            5 -> {
                // Two announcement keys match when their siteId fields are equal; other fields are
                // ignored.
                val selAdapter = value as SiteAnnouncementKey
                selAdapter.siteId == (source as SiteAnnouncementKey).siteId
            }
            // Non-String arguments are never members, even if the set holds them.
            6 -> value is String && (source as Set<*>).contains(value)
            7 -> {
                // The argument must be a map whose "type" entry is a String; anything else yields
                // null here and the check returns false.
                val merged =
                    (value as? Map<*, *>)?.get("type") as? String
                // The type name selects a shape from the source map. For example, {"type":"book"}
                // is checked against the shape stored under "book", and an unknown type returns
                // false.
                val config =
                    if (merged != null) (source as Map<*, *>)[merged] as ObjectShape? else null
                config != null && matchesValidator(value, config)
            }
            // Same membership rule as code 6, but the source is a String array.
            8 -> value is String && (source as Array<String>).contains(value)
            // Every element must pass the source predicate. An empty list passes, and a non-list
            // fails.
            9 -> value is List<*> && (source as (Any?) -> Boolean).let { filter ->
                value.all { filter(it) }
            }
            10 -> {
                // Forwards the Boolean to the binding callback and always reports NoIssue.
                val found = value as Boolean
                (source as BindingCallback).invoke(found, TclStatusCode.NoIssue)
                Unit
            }
            11 -> {
                // Same forwarding as code 10, kept as a separate sink code.
                val reason = value as Boolean
                (source as BindingCallback).invoke(reason, TclStatusCode.NoIssue)
                Unit
            }
            12 -> {
                // Negative values are ignored. Otherwise the value is read as a percentage and
                // capped: 50 gives 0.5, and 150 gives 0.99, so progress never shows as complete
                // here.
                val repairLeft = value as Long
                if (repairLeft >= 0L) {
                    (source as BookManager).progressLiveData.setValue(
                        min(0.99, repairLeft.toDouble() / 100.0)
                    )
                }
                Unit
            }
            // Returns the query parameter named by the argument.
            13 -> (source as Uri).getQueryParameter(value as String)
            14 -> {
                // Interprets the argument as a JSON reply about the reader position and updates
                // the hook's CFI fields and the saved footprint.
                val result = value as String
                val serverConfigs = source as EpubWebViewerHook
                val bookId = serverConfigs.bookId
                val cipherText =
                    result.trim()
                        .takeIf {
                            // Blank text and the literal text "null" are treated as no reply.
                            it.isNotEmpty() && it != "null"
                        }?.let { trimmed ->
                            runCatching {
                                // A JSON object is used as is. A JSON string is parsed again as an
                                // object, for a doubly encoded reply such as "\"{...}\"". Any
                                // parse error becomes null through runCatching.
                                when (val next = JSONTokener(trimmed).nextValue()) {
                                    is JSONObject -> next
                                    is String -> JSONObject(next)
                                    else -> null
                                }
                            }.getOrNull()
                        }
                val startCfi =
                    cipherText?.optString("cfiStart")?.trim()?.takeIf {
                        // Empty or "null" values count as absent, the same rule as the outer
                        // reply.
                        it.isNotEmpty() && it != "null"
                    }
                val publicKeyX =
                    cipherText?.optString("cfiAnchor")?.trim()?.takeIf {
                        it.isNotEmpty() && it != "null"
                    }
                // cfiStart is only ever overwritten with a non-blank value, never cleared.
                if (startCfi != null) {
                    serverConfigs.cfiStart = startCfi
                }
                val bookRepository = serverConfigs.bookRepository
                if (publicKeyX != null) {
                    // An anchor already on the hook wins over the one just reported; the reported
                    // anchor is used only when none is set.
                    val rformat = serverConfigs.anchorCfi ?: publicKeyX
                    serverConfigs.currentCfi = rformat
                    // The footprint is saved only once the hook confirms that restoring reached
                    // this position.
                    if (serverConfigs.checkRestoreComplete(rformat)) {
                        bookRepository.saveFootprint(bookId, rformat)
                    }
                } else {
                    // Without an anchor, the last current position is saved, or failing that the
                    // start CFI, provided it is non-blank and not "null".
                    val parsed = serverConfigs.currentCfi ?: serverConfigs.cfiStart
                    parsed?.trim()?.takeIf {
                        it.isNotEmpty() && it != "null"
                    }?.let {
                        bookRepository.saveFootprint(bookId, it)
                    }
                }
                Unit
            }
            // 15, 16: AndroidX Room's own connection and open-helper setup (RoomDatabase.init).
            17 -> (source as () -> Any?).invoke()
            18 -> {
                // Copies the animation state into the graphics layer each time the layer block
                // runs.
                val limit = value as GraphicsLayerScope
                (source as AnimationState).run {
                    // One scale value drives both axes, so scaling stays uniform.
                    limit.scaleX = scale
                    limit.scaleY = scale
                    // The pivot is applied as a translation offset, not as the transform origin.
                    limit.translationX = pivot.x
                    limit.translationY = pivot.y
                }
                Unit
            }
            19 -> {
                // Sorts the binding points and then appends a placeholder entry labelled "<+>", so
                // it always sits last in the grid. Three points give four cells.
                val spacer = (value as List<BindingPointInfoModel>).sortedWith(
                    SortComparator(0)
                ) + BindingPointInfoModel("", "<+>", "", "", null, null, null, 0, null)
                with(source as AccountFragment) {
                    (binding!!.gridView as WrappingGridView).adapter = ItemListAdapter(
                        spacer,
                        this
                    )
                }
                Unit
            }
            20 -> {
                // The count of libraries chosen so far sets the button label.
                val value = value as Int?
                with(source as BindSiteCommonLibraryFragment) {
                    (binding!!.bindSiteCompletionButton as RegularButtonView).setText("新增 $value 間圖書館")
                    (
                        binding!!.bindSiteCompletionButton as RegularButtonView
                        ).visibility =
                        if (value!! > 0) View.VISIBLE else View.GONE
                }
                Unit
            }
            21 -> {
                // A null prompt does nothing. Missing title or message fields fall back to string
                // resources.
                val scaleBO = value as TclCaptchaUpdatePrompt?
                scaleBO?.let {
                    (source as CustomBindingFragment).run {
                        (
                            scaleBO.title
                                ?: getString(
                                    R.string.tcl_locked_title
                                )
                            ).also { title ->
                            (
                                scaleBO.message
                                    ?: getString(
                                        R.string.tcl_coming_soon_desc
                                    )
                                ).also { message ->
                                AlertDialog.Builder(
                                    requireContext()
                                )
                                    .setTitle(title)
                                    .setMessage(message)
                                    .setPositiveButton(
                                        R.string.tcl_forget_password,
                                        DialogClickHandler(this, 4)
                                    )
                                    .setNegativeButton(R.string.dialog_cancel, null)
                                    .show()
                                // The captcha id is cleared after the dialog is shown, so the same
                                // prompt is not shown again.
                                viewModel.mutableCaptchaId.value = null
                            }
                        }
                    }
                }
                Unit
            }
            22 -> {
                val reportText = value as String
                val navController = (source as DiagnosisFragment).findNavController()
                val bundle = bundleOf(
                    "reportText" to reportText
                )
                // Navigation can throw IllegalArgumentException, for example when the action is
                // not valid from the current destination. It is logged and swallowed, so the
                // screen stays put.
                try {
                    navController.navigate(
                        R.id.action_diagnosisFragment_to_feedbackSubmitFragment,
                        bundle,
                        null
                    )
                } catch (e: IllegalArgumentException) {
                    Log.e("NavControllerExt", "Navigation failed", e)
                }
                Unit
            }
            23 -> {
                // Same prompt handling as code 21, for the local sign-in screen and its session
                // view model.
                val scaleBO = value as TclCaptchaUpdatePrompt?
                scaleBO?.let {
                    (source as LocalSignInFragment).run {
                        val title =
                            scaleBO.title
                                ?: getString(
                                    R.string.tcl_locked_title
                                )
                        val message =
                            scaleBO.message
                                ?: getString(
                                    R.string.tcl_coming_soon_desc
                                )
                        AlertDialog.Builder(
                            requireContext()
                        )
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(
                                R.string.tcl_forget_password,
                                DialogClickHandler(this, 5)
                            )
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .show()
                        // Clearing the id consumes the prompt, as in code 21.
                        sessionViewModel.mutableCaptchaId.value = null
                    }
                }
                Unit
            }
            24 -> {
                val spacer = value as List<*>
                with(source as NewArrivalFragment) {
                    // The count text is set even when the list is not empty, so it shows a total,
                    // not only an empty state.
                    binding.emptyText.text = "共 ${spacer.size} 本"
                    binding.gridView.adapter = ItemListAdapter(
                        spacer as List<BookGridItemModel>,
                        this
                    )
                }
                Unit
            }
            25 -> {
                (source as NewsBodyFragment).renderBody()
                Unit
            }
            26 -> {
                // Same prompt handling as code 21, but the positive button uses a different
                // listener type.
                val scaleBO = value as TclCaptchaUpdatePrompt?
                scaleBO?.let {
                    (source as SignInWithLibraryFragment).run {
                        val title =
                            scaleBO.title
                                ?: getString(
                                    R.string.tcl_locked_title
                                )
                        val message =
                            scaleBO.message
                                ?: getString(R.string.tcl_coming_soon_desc)
                        AlertDialog.Builder(
                            requireContext()
                        )
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(
                                R.string.tcl_forget_password,
                                ChateauPickListener(this, 1)
                            )
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .show()
                        viewModel.mutableCaptchaId.value = null
                    }
                }
                Unit
            }
            27 -> {
                val validityTest = value as Boolean
                // True means a search is running: results and the empty message are hidden and the
                // searching text is shown. False hides only the searching text and leaves the
                // other two views as they were.
                with(source as ViewerSearchFragment) {
                    if (validityTest) {
                        (binding!!.contentSearchResultView as RecyclerView).visibility =
                            View.GONE
                        (binding!!.contentSearchEmptyText as TextView).visibility =
                            View.GONE
                        (binding!!.contentSearchingText as TextView).visibility =
                            View.VISIBLE
                    } else {
                        (binding!!.contentSearchingText as TextView).visibility = View.GONE
                    }
                }
                Unit
            }
            28 -> {
                (source as ViewerTocFragment).setTocItems(
                    (value as TelsaRenModel?)?.toc.orEmpty()
                )
                Unit
            }
            else -> {
                (source as CloudLibraryViewModel).lazyLoader.value.postValue(value as List<BindingPointInfoModel>)
                Unit
            }
        }
}
