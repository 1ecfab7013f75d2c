/*
 * Serves two lists, chosen by the constructor. Mode 0 lists news items for a NewsFragment in
 * NewsViewHolder rows, and mode 1 lists site bindings for a BindSiteCommonLibraryFragment in
 * ChapterViewHolder rows. onCreateViewHolder and onBindViewHolder branch on the same mode, so each
 * row's holder type and item type match. For news, the fragment's toContentItem decides whether a
 * row is clickable. For bindings, the bound flag picks between an accent title with page text and
 * the default title with a bind-account layout.
 */
package app.bookshelf.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.newsbody.NewsLink
import app.newsbody.NewsLinkType
import app.newsbody.PlainTextRun
import app.text.AppHelpers
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.BindSiteCommonLibraryFragment
import tw.zallevia.voler.fragments.NewsFragment
import tw.zallevia.voler.models.SiteBindingModel
import tw.zallevia.voler.protocols.TclNewsItem

/**
 * The private constructor pairs each mode with its item and fragment types; the two public
 * constructors are the only way to choose them.
 */
class NewsSiteAdapter private constructor(
    val mode: Int,
    items: List<*>,
    fragment: Fragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    constructor(news: List<TclNewsItem>, fragment: NewsFragment): this(0, news, fragment)

    constructor(items: ArrayList<SiteBindingModel>, fragment: BindSiteCommonLibraryFragment):
        this(1, items, fragment)

    val items = items
    val fragment = fragment

    /**
     * Holds the title colors from the first binding row bound, used to restore unbound rows after
     * a reused view was tinted with the accent color.
     */
    private var defaultTitleColors: ColorStateList? = null

    override fun getItemCount(): Int {
        // Both branches return the list size; the cast in mode 1 does not change the count.
        return when(mode) {
            0 -> items.size
            else -> (items as ArrayList<SiteBindingModel>).size
        }
   }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(mode) {
            0 -> {
                val myHolder = holder as NewsViewHolder
                val item = items[position] as TclNewsItem
                item.let {
                    it.subject.also { subject->
                        myHolder.titleView.text = subject
                    }
                    // Falls back to black when the item has no color or parsing yields null.
                    val color = it.color?.let {
                        AppHelpers.parseHexColor(it)
                    } ?: Color.BLACK
                    myHolder.titleView.setTextColor(color)
                    val reaction = (fragment as NewsFragment).toContentItem(it);
                    when (reaction) {
                        NewsLinkType.DETAIL, is NewsLink, is PlainTextRun -> {
                            // setOnClickListener also makes the view clickable, which undoes the
                            // NONE branch when a holder is reused.
                            myHolder.itemView.setOnClickListener(myHolder)
                        }
                        NewsLinkType.NONE -> {
                            myHolder.itemView.setOnClickListener(null)
                            // Clearing the listener does not make the view unclickable, so
                            // clickability is turned off explicitly.
                            myHolder.itemView.isClickable = false
                        }
                    }
                }
            }
            else -> {
                val myHolder = holder as ChapterViewHolder
                val item = (items as ArrayList<SiteBindingModel>)[position] as SiteBindingModel
                item.let {
                    val name = it.name
                    myHolder.titleText.text = name
                    val bound = it.bound
                    val pageText = myHolder.pageText
                    val bindAccountLayout = myHolder.container
                    val titleColors = defaultTitleColors
                        ?: myHolder.titleText.textColors.also { colors -> defaultTitleColors = colors }
                    if (bound) {
                        myHolder.titleText.setTextColor(
                            ContextCompat.getColor(myHolder.titleText.context, R.color.accent)
                        )
                        bindAccountLayout.visibility = View.GONE
                        pageText.visibility = View.VISIBLE
                    } else {
                        myHolder.titleText.setTextColor(titleColors)
                        bindAccountLayout.visibility = View.VISIBLE
                        pageText.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (mode) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false)
                NewsViewHolder(this, view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bind_site_list, parent, false)
                ChapterViewHolder(this, view)
            }
        }
    }
}
