/*
 * Routes one of several exhibition-screen callbacks, picked by the kind code fixed at
 * construction, to update an ExhibitionFragment's bindings and view model from a single untyped
 * value. The tab branch and the unit branch (kind 0) share the fragment's firstVisibleIndex and
 * lastVisibleIndex as guards. Each compares the incoming index with the stored one before clearing
 * pending state and starting a load, then stores the index. Non-Choice loads are launched in the
 * view model's scope only when the active network reports cellular, Wi-Fi or Ethernet transport.
 * The other kinds toggle expanded or collapsed text, bind a highlighted item, change site,
 * navigate, or hand a book list to the adapter.
 */
package app.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.book.loadExhibitionItems
import app.book.ExhibitionLoader
import app.book.PageState
import app.sync.RequestSigner
import app.announcement.AnnouncementController
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.NavHostFragment
import kotlinx.coroutines.launch
import tw.zallevia.voler.models.BookGridItemModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.ExhibitionTheme
import tw.zallevia.voler.fragments.ExhibitionFragment
import tw.zallevia.voler.models.ExhibitionConspicuousModel
import app.ui.listeners.DispatchingClickListener
import java.util.HashMap

/**
 * Each instance serves exactly one kind: 0 unit index, 1 and 3 boolean toggles, 2 highlighted
 * model, 4 site change, 5 navigation, 6 book list, and any other value a tab index.
 */
class ExhibitionFragmentHandler(
    private val fragment: ExhibitionFragment,
    private val kind: Int
) : (Any?) -> Any {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any {
        // Both bindings are read once, and branches dereference them with !!, so they must be
        // non-null whenever a branch that touches them runs.
        val listBinding = fragment.binding
        val optionsBinding = fragment.optionsBinding
        when (kind) {
            0 -> {
                val index = value as Int
                val items = fragment.viewModel.getExhibitionItems().value as? List<Pair<String, Pair<String, String?>>>
                // A null list or an out-of-range index skips all view updates, but the live-data
                // resets and the stored index below still run.
                if (items != null && index >= 0 && index < items.size) {
                    val entry = items[index]
                    listBinding!!.titleText.text = entry.second.first
                    val selectedIndex = fragment.viewModel.getSelectedIndex().value as? Int
                    // With no selected tab, or a selected index past the end of tabs, the code is
                    // null and is still passed to fromCode.
                    val tabCode = selectedIndex?.let { fragment.viewModel.tabs.getOrNull(it) }?.first as Int?
                    val theme = ExhibitionTheme.fromCode(tabCode)
                    // The Choice theme shows a fixed label instead of the item title.
                    optionsBinding!!.themeLabel.text = when (theme) {
                        ExhibitionTheme.Theme -> entry.second.first as String
                        ExhibitionTheme.Choice -> "歷年推薦"
                        ExhibitionTheme.Creator -> entry.second.first as String
                    }
                    val desc = entry.second.second
                    if (desc != null) {
                        val descLabel = optionsBinding.descriptionText
                        descLabel.text = desc
                        optionsBinding.descriptionContainer.visibility = View.VISIBLE
                        // Show the "more" button only when the text needs more lines than fit
                        val lineCount = Math.ceil((descLabel.paint.measureText(descLabel.text.toString()) / descLabel.measuredWidth).toDouble())
                        // For example, text 900 px wide in a 300 px label needs ceil(3.0) = 3
                        // lines; at a line height of 40 that is 120 px, which exceeds a measured
                        // height of 100, so the button is shown.
                        optionsBinding.descriptionMoreButton.visibility =
                            if (descLabel.lineHeight * lineCount > descLabel.measuredHeight) View.VISIBLE else View.GONE
                    } else {
                        optionsBinding.descriptionContainer.visibility = View.GONE
                    }
                    // Reselecting the item already shown only refreshes the labels; the fetch runs
                    // only for a different index.
                    if (index != fragment.lastVisibleIndex) {
                        val viewModel = fragment.viewModel
                        val siteCode = entry.first
                        // The pending request and the empty list are cleared before the new fetch
                        // starts, so results from the previous item are not left on screen.
                        viewModel.pendingRequest = null
                        viewModel.emptyLive.value.postValue(emptyList())
                        val isChoice = ExhibitionTheme.fromCode(
                            (viewModel.tabs[(viewModel.getSelectedIndex().value as Int?)!!].first) as Int?
                        ) == ExhibitionTheme.Choice

                        if (isChoice) {
                            // The site code must parse as an Int; a non-numeric code throws
                            // NumberFormatException, which nothing in this branch catches.
                            val state = PageState(siteCode.toInt())
                            viewModel.pendingRequest = state
                            viewModel.fetchIfConnected(state, 1)
                        } else {
                            // Any exception from the connectivity lookup or the launch is
                            // swallowed, leaving the list empty with no load and no error shown.
                            try {
                                TaiwanCloudLibraryApplication.instance?.let { app ->
                                    val cm = app.getApplicationContext()
                                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                                    val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
                                    if (capabilities != null &&
                                        (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                                    ) {
                                        viewModel.viewModelScope.launch { ExhibitionLoader(viewModel, siteCode).load() }
                                    }
                                }
                            } catch (_: Exception) {
                            }
                        }
                    }
                }
                fragment.countLiveData.postValue(false)
                fragment.sortLiveData.postValue(false)
                // Storing the index makes a repeated callback with the same index skip the
                // refetch.
                fragment.lastVisibleIndex = index
                return Unit
            }

            1 -> {
                val visible = value as Boolean
                // Nothing changes while the fragment has no activity; true expands the
                // description, and false collapses it to three lines with the loading view
                // showing.
                fragment.getActivity()?.let { activity ->
                    if (visible) {
                        optionsBinding!!.loadingView.visibility = View.GONE
                        optionsBinding.contentView.visibility = View.VISIBLE
                        optionsBinding.errorText.text = activity.getResources().getString(2131951792)
                        optionsBinding.descriptionText.maxLines = 999
                    } else {
                        optionsBinding!!.loadingView.visibility = View.VISIBLE
                        optionsBinding.contentView.visibility = View.GONE
                        optionsBinding.errorText.text = activity.getResources().getString(2131951896)
                        optionsBinding.descriptionText.maxLines = 3
                    }
                }
                return Unit
            }

            2 -> {
                val conspicuous = value as ExhibitionConspicuousModel
                // The whole bind is skipped while the fragment is detached from its activity.
                if (fragment.getActivity() != null) {
                    val imageBinding = optionsBinding!!
                    val request = com.bumptech.glide.Glide.with(fragment).load(conspicuous.imageUrl)
                    request.into(imageBinding.coverImage)
                    imageBinding.titleText.text = conspicuous.header
                    val author = conspicuous.author
                    val creatorIntro = imageBinding.authorText
                    // Each optional field hides its view when null, so a view reused for another
                    // item doesn't keep stale text.
                    if (author != null) {
                        creatorIntro.text = author
                        creatorIntro.visibility = View.VISIBLE
                    } else {
                        creatorIntro.visibility = View.GONE
                    }
                    val intro = conspicuous.intro
                    val introText = imageBinding.introText
                    if (intro != null) {
                        introText.text = intro
                        introText.visibility = View.VISIBLE
                    } else {
                        introText.visibility = View.GONE
                    }
                    val creatorIntroText = conspicuous.creatorIntro
                    val creatorIntroView = imageBinding.creatorIntroText
                    if (creatorIntroText != null) {
                        creatorIntroView.text = creatorIntroText
                        creatorIntroView.visibility = View.VISIBLE
                    } else {
                        creatorIntroView.visibility = View.GONE
                    }
                    imageBinding.coverImage.setOnClickListener(DispatchingClickListener(8, conspicuous, fragment))
                }
                return Unit
            }

            3 -> {
                val visible = value as Boolean
                // Mirrors kind 1 for the creator section: true expands the creator intro, and
                // false limits it to four lines and shows the empty view.
                fragment.getActivity()?.let { activity ->
                    if (visible) {
                        optionsBinding!!.emptyView.visibility = View.GONE
                        optionsBinding.loadingIndicator.visibility = View.VISIBLE
                        optionsBinding.emptyText.text = activity.getResources().getString(2131951792)
                        optionsBinding.creatorIntroText.maxLines = 999
                    } else {
                        optionsBinding!!.emptyView.visibility = View.VISIBLE
                        optionsBinding.loadingIndicator.visibility = View.GONE
                        optionsBinding.emptyText.text = activity.getResources().getString(2131951896)
                        optionsBinding.creatorIntroText.maxLines = 4
                    }
                }
                return Unit
            }

            4 -> {
                val siteId = value as String
                // A missing or non-Int scroll index becomes -1, which falls into the invalid-index
                // branch.
                val indexVal = fragment.viewModel.getScrollIndex().value as? Int ?: -1
                val unitOptions = fragment.viewModel.getExhibitionItems().value as? List<Pair<String, Pair<String, String?>>> ?: emptyList()
                // For example, index -1 with 5 options, or index 5 with 5 options, reports to
                // Crashlytics, logs a warning and continues with a null unit code instead of
                // throwing.
                val siteUnitCode = if (indexVal >= 0 && indexVal < unitOptions.size) {
                    unitOptions[indexVal].first
                } else {
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.setCustomKey("error_type", "exhibition_invalid_unit_index")
                    crashlytics.setCustomKey("unit_index", indexVal)
                    crashlytics.setCustomKey("unit_options_size", unitOptions.size)
                    crashlytics.setCustomKey("site_id", siteId)
                    crashlytics.log("ExhibitionFragment: Invalid unit index when changing site")
                    val exception = IllegalStateException(
                        "Unit index $indexVal out of bounds for size ${unitOptions.size}"
                    )
                    crashlytics.recordException(exception)
                    Log.w("ExhibitionFragment", "Invalid unit index $indexVal for unitOptions size ${unitOptions.size}, using null")
                    null
                }
                val viewModel = fragment.viewModel
                val selectedTheme = ExhibitionTheme.fromCode(
                    (fragment.viewModel.tabs[(fragment.viewModel.getSelectedIndex().value as Int?)!!].first) as Int?
                )
                viewModel.selectTheme(siteId, selectedTheme, siteUnitCode)
                // Resetting both guards to -1 makes the next tab and unit callbacks treat any
                // index as new and reload for the new site.
                fragment.firstVisibleIndex = -1
                fragment.lastVisibleIndex = -1
                // The empty view is hidden when the view model holds no site id.
                listBinding!!.emptyView.visibility =
                    if (fragment.viewModel.siteId.isNullOrBlank()) View.GONE else View.VISIBLE
                AnnouncementController.siteTracker().onSiteUsed(siteId)
                return Unit
            }

            5 -> {
                val siteId = value as String
                val navController = NavHostFragment.findNavController(fragment)
                val args = HashMap<String, String>()
                args["siteId"] = siteId
                try {
                    // navigate throws IllegalArgumentException when the action can't be resolved
                    // from the current destination; that case is logged, and the screen stays put.
                    val bundle = Bundle()
                    if (args.containsKey("siteId")) {
                        bundle.putString("siteId", args["siteId"])
                    }
                    navController.navigate(R.id.selection_to_library, bundle, null)
                } catch (e: IllegalArgumentException) {
                    Log.e("NavControllerExt", "Navigation failed", e)
                }
                return Unit
            }

            6 -> {
                val bookList = value as List<Any?>?
                fragment.adapter?.let { adapter ->
                    // Hands the new list to the adapter's list differ
                    adapter.differI.submitList(bookList as List<BookGridItemModel>?)
                }
                return Unit
            }

            else -> {
                val index = value as Int
                val tab = fragment.viewModel.tabs[index]
                listBinding!!.subtitleText.text = tab.second
                // Reselecting the current tab only updates the subtitle and cover layout; the data
                // reset and load run only for a different tab.
                if (index != fragment.firstVisibleIndex) {
                    // Clearing lastVisibleIndex forces the next unit callback (kind 0) to fetch,
                    // even if it reports the same unit index as before.
                    fragment.lastVisibleIndex = -1
                    val viewModel = fragment.viewModel
                    val theme = ExhibitionTheme.fromCode(tab.first as Int?)
                    viewModel.pendingRequest = null
                    if (theme == ExhibitionTheme.Choice) {
                        val pending = viewModel.pendingTitle
                        // The pending title is looked up among the sites; for example, a match at
                        // position 2 scrolls to 2, while no match or no pending title gives 0,
                        // since (-1).coerceAtLeast(0) is 0.
                        var targetIndex = 0
                        if (pending != null) {
                            val sites = viewModel.sites
                            var found = false
                            for (i in sites.indices) {
                                if (sites[i].first == pending) {
                                    targetIndex = i
                                    found = true
                                    break
                                }
                            }
                            if (!found) {
                                targetIndex = (-1).coerceAtLeast(0)
                            }
                        }
                        // The pending title is consumed once, so a later switch back to Choice
                        // starts at the first site.
                        viewModel.pendingTitle = null
                        // Setting value directly, not posting, delivers the items before the
                        // scroll index, so the index observer sees a list that already matches it.
                        viewModel.getExhibitionItems().value = viewModel.sites
                        // An empty site list gets index -1, which the unit branch treats as out of
                        // range.
                        viewModel.getScrollIndex().value = (if (viewModel.sites.isNotEmpty()) targetIndex else -1)
                    } else {
                        // Other themes post an empty list and index -1 first, and then load items
                        // asynchronously only when a network transport is present.
                        viewModel.getScrollIndex().postValue(-1)
                        viewModel.getExhibitionItems().postValue(emptyList())
                        try {
                            TaiwanCloudLibraryApplication.instance?.let { app ->
                                val cm = app.getApplicationContext()
                                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                                val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
                                if (capabilities != null &&
                                    (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                                ) {
                                    viewModel.viewModelScope.launch { loadExhibitionItems(theme, viewModel) }
                                }
                            }
                        } catch (_: Exception) {
                        }
                    }
                }
                // Cover layout changes, and the firstVisibleIndex update, happen only while
                // attached, so a detached call leaves the guard unchanged and a later call with
                // the same index reloads.
                fragment.getActivity()?.let {
                    val imageBinding = optionsBinding!!
                    val params = imageBinding.coverImage.layoutParams as ViewGroup.MarginLayoutParams
                    val theme = ExhibitionTheme.fromCode(tab.first as Int?)
                    // 8 and 0 are the View.GONE and View.VISIBLE values, so Choice shows the image
                    // spacer and hides the title spacer, and other themes do the reverse.
                    imageBinding.coverImageTitleSpacer.visibility = if (theme == ExhibitionTheme.Choice) 8 else 0
                    imageBinding.coverImageSpacer.visibility = if (theme == ExhibitionTheme.Choice) 0 else 8
                    when (theme) {
                        ExhibitionTheme.Theme -> {
                            // Theme uses a 185 dp fit-centered cover with up to two title lines;
                            // Creator uses a 130 dp center-cropped, outline-clipped cover with up
                            // to six lines.
                            params.height = RequestSigner.dpToPx(185.0f)
                            imageBinding.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER)
                            imageBinding.coverImage.setBackground(
                                fragment.getResources().getDrawable(2131165406, null)
                            )
                            imageBinding.coverImage.setClipToOutline(false)
                            imageBinding.titleText.maxLines = 2
                            imageBinding.creatorIntroSection.visibility = View.GONE
                            fragment.sortLiveData.postValue(false)
                        }

                        // Choice keeps whatever height, scale and background the cover already
                        // had.
                        ExhibitionTheme.Choice -> {
                            imageBinding.creatorIntroSection.visibility = View.GONE
                            fragment.sortLiveData.postValue(false)
                        }

                        ExhibitionTheme.Creator -> {
                            params.height = RequestSigner.dpToPx(130.0f)
                            imageBinding.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP)
                            imageBinding.coverImage.setBackground(
                                fragment.getResources().getDrawable(2131165407, null)
                            )
                            imageBinding.coverImage.setClipToOutline(true)
                            imageBinding.titleText.maxLines = 6
                            imageBinding.creatorIntroSection.visibility = View.VISIBLE
                            fragment.countLiveData.postValue(false)
                        }
                    }
                    // The params are reapplied so the height change takes effect.
                    imageBinding.coverImage.setLayoutParams(params)
                    fragment.firstVisibleIndex = index
                }
                return Unit
            }
        }
    }
}
