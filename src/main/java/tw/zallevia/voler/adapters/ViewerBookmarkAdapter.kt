/*
 * Lists a fixed list of bookmarks in a RecyclerView and labels each row from its page index, or
 * failing that from its chapter and section. A tap hands the bookmark's pageIndex string to the
 * listener.
 */
package tw.zallevia.voler.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tw.zallevia.voler.R
import tw.zallevia.voler.database.bookmarks.Bookmarks

class ViewerBookmarkAdapter(private val bookmarks: List<Bookmarks>, private val listener: OnBookmarkClickListener) : RecyclerView.Adapter<ViewerBookmarkAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.component_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bookmark = bookmarks[position]
        // pageIndex is parsed as an integer, and numbering starts after the cover: "1" gives the
        // cover label, and "3" gives page 2. Text that is not an integer throws, and the catch
        // builds the label from chapterName, or from the chapter number when the name is null or
        // blank, followed by the section.
        val title = try {
            val pages = bookmark.pageIndex.toInt()
            if (pages == 1) {
                "封面"
            } else {
                "第 ${pages - 1} 頁"
            }
        } catch (exception: Exception) {
            "${if (bookmark.chapterName.isNullOrBlank()) { "第 ${bookmark.chapter} 章" } else { bookmark.chapterName!! } }，段落 ${bookmark.section}"
        }

        holder.text.text = title
    }

    override fun getItemCount(): Int {
        return bookmarks.size
    }

    interface OnBookmarkClickListener {
        fun onBookmarkClick(href: String)
    }

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view), View.OnClickListener {
        val text: TextView = view.findViewById(R.id.list_item_text)!!

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val position = this.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                // The raw pageIndex string is passed even when it is not numeric, and the listener
                // receives it as href.
                listener.onBookmarkClick(bookmarks[position].pageIndex)
            }
        }
    }
}
