/*
 * Shows saved search keywords in a RecyclerView and lets each row be either picked or deleted.
 * Keywords are kept as a string set under the "search_history" key in the default shared
 * preferences. The adapter binds from a reversed list copy of that set. Row taps pass the keyword
 * to the listener, while the clear icon removes the keyword from preferences and refreshes the
 * list.
 */
package tw.zallevia.voler.adapters

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import tw.zallevia.voler.R

class SearchHistoryAdapter(private val context: Context, private val listener: OnItemClickListener) : RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder>() {

    /**
     * Reversed copy of the stored set, indexed by adapter position; it only changes in the
     * constructor and in clearHistory.
     */
    private var histories = listOf<String>()
    private val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)


    init {
        // A missing key yields the empty default, so the list starts empty; the order is the set's
        // iteration order, reversed.
        histories = pref.getStringSet("search_history", mutableSetOf<String>())!!.toList().reversed()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.component_search_history_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = histories[position]
    }

    override fun getItemCount(): Int {
        return histories.size
    }

    /**
     * Adds the keyword to the stored set, and a keyword already present leaves the set unchanged;
     * histories is not reassigned here, so the rows shown stay as they were.
     */
    fun addHistory(keyword: String) {
        val items = pref.getStringSet("search_history", mutableSetOf<String>())
        items!!.add(keyword)

        val editor = pref.edit()
        // commit writes synchronously, so the key is gone from storage before the second commit
        // stores the set under it again.
        editor.remove("search_history")
        editor.commit()

        editor.putStringSet("search_history", items)
        editor.commit()
    }

    fun clearHistory(keyword: String) {
        val items = pref.getStringSet("search_history", mutableSetOf<String>())!!
        items.remove(keyword)

        val editor = pref.edit()
        editor.remove("search_history")
        editor.commit()

        editor.putStringSet("search_history", items)
        editor.commit()

        // Rebuilding from the same set keeps the reversed order used in init, then every row is
        // redrawn.
        histories = items.toList().reversed()
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onHistoryItemClick(history: String)
    }

    inner class ViewHolder(val view: View): RecyclerView.ViewHolder(view), View.OnClickListener {
        val text: TextView = view.findViewById<View>(R.id.history_text) as TextView
        val clearButton: ImageView = view.findViewById(R.id.clear_history)!!

        init {
            view.setOnClickListener(this)
            clearButton.setOnClickListener {
                // adapterPosition is NO_POSITION while the row is being removed or not yet laid
                // out; the check keeps histories from being indexed with -1.
                val position = this.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    clearHistory(histories[position])
                }
            }
        }

        override fun onClick(v: View) {
            val position = this.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                listener.onHistoryItemClick(histories[position])
            }
        }
    }
}
