package app.bookshelf.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.listeners.DispatchingClickListener
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.SearchFragment

class SearchHistoryViewHolder(val adapter: MultiTypeListAdapter, itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    val historyText: TextView?

    init {
        historyText = itemView.findViewById(R.id.history_text)
        val deleteButton = itemView.findViewById<ImageView>(R.id.delete_history_button)!!
        itemView.setOnClickListener(this)
        // The delete button has its own listener, so a tap on it is consumed there and never
        // reaches onClick for the row.
        deleteButton.setOnClickListener(DispatchingClickListener(4, adapter, this))
    }

    override fun onClick(v: View) {
        // bindingAdapterPosition is NO_POSITION while the holder is being removed or before a
        // pending layout, and such clicks are ignored.
        val position = this.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) {
            // In the history mode adapter.items is the SearchFragment and adapter.state the
            // List<String>. The list cast is unchecked, so a wrong element type fails only at the
            // read below.
            val fragment = adapter.items as SearchFragment
            val history = adapter.state as List<String>
            val query = history[position]
            val binding = fragment.binding!!
            binding.searchEditText.setText(query)
            fragment.performSearch(true)
        }
    }
}
