/*
 * Dispatches LibraryFragment UI updates by an action code fixed at construction, so one class
 * serves as many observers and callbacks, and each branch casts the incoming value to the type it
 * expects. Action 1 builds a LoadingPulse whose callback is this class with action 5, which links
 * the loading flag to the tab button's tint.
 */
package app.ui

import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import app.announcement.AnnouncementController
import app.bookshelf.ui.BannerAdapter
import app.bookshelf.ui.ItemListAdapter
import app.sync.LoadingPulse
import app.sync.RequestSigner
import app.util.CoroutineUtils
import kotlin.math.min
import tw.zallevia.voler.customViews.WrappingGridView
import tw.zallevia.voler.fragments.LibraryFragment
import tw.zallevia.voler.models.BookGridItemModel
import tw.zallevia.voler.protocols.TclBannerItem

internal class LibraryActions(@JvmField val fragment: LibraryFragment, @JvmField val action: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?): Unit {
        val l = Unit
        val fragment = this.fragment
        when (this.action) {
            0 -> {
                val it = p1 as String

                // Action 0 takes a site id. The view model fetches for it, and then the
                // announcement sites provider records the site as used.
                fragment.viewModel.fetchIfOnline(it)
                val it2 = AnnouncementController.sitesProvider
                it2.onSiteUsed(it)
                return l
            }

            1 -> {
                val it = p1 as Boolean

                // A true flag shows the tab button and starts a fresh pulse stored on the
                // fragment, so the false branch can later cancel its animator.
                if (it) {
                    fragment.binding.tabButton.root.setVisibility(0)
                    val pulse = LoadingPulse()
                    fragment.loadingPulse = pulse
                    pulse.startPulse(LibraryActions(fragment, 5))
                    return l
                }

                fragment.binding.tabButton.root.setVisibility(View.GONE)
                val c = fragment.loadingPulse
                if (c != null) {
                    val v = c.animator as ValueAnimator?
                    if (v != null) {
                        v.cancel()
                    }
                }
                return l
            }

            2 -> {
                val it3 = p1 as List<Any>?

                if (fragment.getActivity() != null) {
                    val window: Window = fragment.requireActivity().window
                    // API 30 and later read the width from the current window metrics, while older
                    // versions fall back to the default display's metrics.
                    val width = if (Build.VERSION.SDK_INT >= 30) {
                        window.windowManager.currentWindowMetrics.bounds.width()
                    } else {
                        val displayMetrics = DisplayMetrics()
                        window.windowManager.defaultDisplay.getMetrics(displayMetrics)
                        displayMetrics.widthPixels
                    }
                    val f2 = width / fragment.getResources().getDisplayMetrics().density
                    val margin = fragment.getResources().getDimension(2131100465) / fragment.getResources().getDisplayMetrics().density

                    // This is the banner width in dp: the screen width minus 20 dp and twice the
                    // margin, capped at 650. For example, 1080 px at density 2.75 gives 392.7 dp,
                    // and with a 16 dp margin the width is 340.7 dp.
                    val v2 = min(650.0f, (f2 - 20.0f) - (2.0f * margin))

                    val c1 = fragment.binding
                    @Suppress("UNCHECKED_CAST")
                    val banners = it3!! as List<TclBannerItem>
                    // The height keeps an 850 by 388 ratio, so a banner 340.7 dp wide is about
                    // 155.5 dp tall.
                    c1.pager.setAdapter(BannerAdapter(banners, RequestSigner.dpToPx(v2), RequestSigner.dpToPx((v2 / 850.0f) * 388.0f), fragment))

                    // Start in the middle of the looping range, aligned to the first banner
                    val size = banners.size
                    // One banner, or none, starts at position 0. Otherwise the start is half of
                    // size times 1000, rounded down to a multiple of size. So 5 banners start at
                    // 2500, which maps to the first banner and leaves room to scroll both ways.
                    val startPosition = if (size <= 1) {
                        0
                    } else {
                        val middle = (if (size > 1) size * 1000 else size) / 2
                        middle - middle % size
                    }
                    fragment.binding.pager.setCurrentItem(startPosition, false)
                    fragment.binding.pager.setOffscreenPageLimit(1)

                    // This is the page transformer offset in pixels: the margin plus half the
                    // width left beside the banner. For example, (392.7 - 340.7) / 2 = 26 dp,
                    // converted to px.
                    val v4 = fragment.getResources().getDimension(2131100465) + RequestSigner.dpToPx((f2 - v2) / 2.0f)
                    fragment.binding.pager.setPageTransformer(BannerPageTransformer(v4))
                }
                return l
            }

            3 -> {
                val it3 = p1 as List<Any>

                // Actions 3, 4, 6 and 7 share this pattern for filter cards 1 to 4. An empty list
                // hides the card; otherwise the card is shown with a grid adapter over the books,
                // and the unchecked cast assumes BookGridItemModel elements.
                if (!it3.isEmpty()) {
                    fragment.binding.filterCard1.root.setVisibility(0)
                    fragment.binding.filterCard1.bookGrid.setAdapter(ItemListAdapter(it3 as List<BookGridItemModel>, fragment))
                    return l
                }

                fragment.binding.filterCard1.root.setVisibility(View.GONE)
                return l
            }

            4 -> {
                val it3 = p1 as List<Any>

                if (!it3.isEmpty()) {
                    fragment.binding.filterCard2.root.setVisibility(0)
                    fragment.binding.filterCard2.bookGrid.setAdapter(ItemListAdapter(it3 as List<BookGridItemModel>, fragment))
                    return l
                }

                fragment.binding.filterCard2.root.setVisibility(View.GONE)
                return l
            }

            // Action 5 is the pulse callback, and it applies the received Int as the tab button's
            // background tint.
            5 -> {
                val i = p1 as Int
                fragment.binding.tabButton.root.getBackground().setTint(i)
                return l
            }

            6 -> {
                val it3 = p1 as List<Any>

                if (!it3.isEmpty()) {
                    fragment.binding.filterCard3.root.setVisibility(0)
                    fragment.binding.filterCard3.bookGrid.setAdapter(ItemListAdapter(it3 as List<BookGridItemModel>, fragment))
                    return l
                }

                fragment.binding.filterCard3.root.setVisibility(View.GONE)
                return l
            }

            7 -> {
                val it4 = p1 as List<Any>

                if (!it4.isEmpty()) {
                    fragment.binding.filterCard4.root.setVisibility(0)
                    fragment.binding.filterCard4.bookGrid.setAdapter(ItemListAdapter(it4 as List<BookGridItemModel>, fragment))
                    return l
                }

                fragment.binding.filterCard4.root.setVisibility(View.GONE)
                return l
            }

            else -> {
                // Any other action takes a site id and navigates with it as the siteId argument.
                val bandSiteId = p1 as String

                val controller = fragment.findNavController()
                val hashMap5 = HashMap<String, String>()
                hashMap5.put("siteId", bandSiteId)
                try {
                    val bundle = Bundle()
                    if (hashMap5.containsKey("siteId")) {
                        bundle.putString("siteId", hashMap5.get("siteId"))
                    }
                    controller.navigate(2131296352, bundle, null as NavOptions?)
                    return l
                } catch (e: IllegalArgumentException) {
                    // A failed navigation is only logged, and the method still returns Unit.
                    Log.e("NavControllerExt", "Navigation failed", e)
                }
                return l
            }
        }
    }
}
