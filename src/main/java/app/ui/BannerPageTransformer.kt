package app.ui

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * Pulls the neighbouring banner pages in by [offset] pixels, so the pages beside the current one
 * peek in at the edges of the library home's carousel.
 */
class BannerPageTransformer(private val offset: Float) : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.translationX = -offset * position
    }
}
