package app.bookshelf.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Holder of ExhibitionGridAdapter's header view; it binds nothing. */
class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
