/*
 * Holds a book cell's cover image and title text, looked up once when the holder is built; `!!`
 * throws if the layout lacks either view.
 */
package app.bookshelf.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tw.zallevia.voler.R

class BookViewHolder(
    view: View
) : RecyclerView.ViewHolder(view) {

    val cover: ImageView = view.findViewById<ImageView>(R.id.bookCover)!!
    val title: TextView = view.findViewById<TextView>(R.id.bookTitle)!!
}
