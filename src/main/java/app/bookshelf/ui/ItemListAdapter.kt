/*
 * Serves one of two lists to a BaseAdapter, fixed by which constructor built it. Mode 0 shows
 * binding-point entries with an AccountFragment kept as listener; mode 1 shows book grid items
 * with a BookGridCallback. getItem and getView switch on mode and cast entries of data back to
 * that mode's model. Every getView call inflates and fills a fresh row. Each row's clicks go to an
 * ActionClickListener or a DispatchingClickListener that is given this adapter, a number and, for
 * dispatching listeners, the item.
 */
package app.bookshelf.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.listeners.DispatchingClickListener
import com.bumptech.glide.Glide
import app.action.ActionClickListener
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.AccountFragment
import tw.zallevia.voler.models.BindingPointInfoModel
import tw.zallevia.voler.models.BookGridItemModel

class ItemListAdapter : BaseAdapter {

    val mode: Int
    /**
     * Holds either model type as List<Any>; entries are cast back by mode, so an entry of the
     * other type throws ClassCastException.
     */
    val data: List<Any>
    /**
     * Either the AccountFragment or the BookGridCallback passed to the constructor.
     */
    val listener: Any

    constructor(bindings: List<BindingPointInfoModel>, fragment: AccountFragment) : super() {
        this.mode = 0
        this.data = bindings
        this.listener = fragment
    }

    constructor(items: List<BookGridItemModel>, callback: BookGridCallback) : super() {
        this.mode = 1
        this.data = items
        this.listener = callback
    }

    override fun getCount() = data.size

    override fun getItem(position: Int) = when (mode) {
        0 -> data[position] as BindingPointInfoModel
        else -> data[position] as BookGridItemModel
    }

    override fun getItemId(position: Int) = when (mode) {
        0 -> 0L
        else -> 0L
    }

    /**
     * convertView is ignored, so every call inflates a new row; anything not set below keeps its
     * layout default.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return when (mode) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_binding_point, parent, false)
                val item = data[position] as BindingPointInfoModel

                val container: LinearLayout = view.findViewById(R.id.contentContainer)!!
                val icon: ImageView = view.findViewById(R.id.actionIcon)!!
                val title: TextView = view.findViewById(R.id.vendorTitle)!!
                val badge: TextView = view.findViewById(R.id.pointBadge)!!

                // "<+>" marks the entry for adding a new binding
                if (item.siteId == "<+>") {
                    // Fixed "add binding" row: primary text colour, visible action icon, the
                    // action background and an ActionClickListener on the container.
                    title.text = "新增綁定"
                    title.setTextColor(view.resources.getColor(R.color.text_primary, null))
                    icon.visibility = View.VISIBLE
                    container.background = view.resources.getDrawable(R.drawable.binding_item_bg_action, null)
                    container.setOnClickListener(ActionClickListener(this@ItemListAdapter, 4))
                } else {
                    // Drops a fixed site-name prefix so only the rest of the name shows.
                    title.text = item.siteName.replace("台灣雲端書庫@", "")
                    title.setTextColor(view.resources.getColor(R.color.binding_text_secondary, null))
                    icon.visibility = View.GONE
                    container.background = view.resources.getDrawable(R.drawable.binding_item_bg_existing, null)
                    // Existing bindings pass the item itself to the listener, with no action icon.
                    container.setOnClickListener(DispatchingClickListener(1, this@ItemListAdapter, item))

                    val pointInfo = item.pointInfo
                    if (pointInfo != null) {
                        val available = pointInfo.availableAmount
                        if (available != null) {
                            val availableAmount = available.toInt()
                            badge.visibility = View.VISIBLE
                            // The badge appears only when both pointInfo and availableAmount are
                            // present; 12 available of 20 reads "12/20". amount!! throws if amount
                            // is null at this point.
                            badge.text = availableAmount.toString() + "/" + pointInfo.amount!!
                        }
                    }
                }
                view
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_bookshelf, parent, false)
                val item = data[position] as BookGridItemModel

                val cover: ImageView = view.findViewById(R.id.bookCover)!!
                val title: TextView = view.findViewById(R.id.bookTitle)!!

                // Glide is tied to the parent view and loads the medium-size cover URL into the
                // cover image.
                Glide.with(parent)
                    .load(item.coverImageUrl.medium)
                    .into(cover)

                title.text = item.title
                // Only the cover takes taps, not the whole cell.
                cover.setOnClickListener(DispatchingClickListener(2, this@ItemListAdapter, item))
                view
            }
        }
    }
}
