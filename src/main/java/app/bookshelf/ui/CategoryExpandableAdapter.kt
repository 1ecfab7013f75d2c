/*
 * Feeds a two-level category tree to an ExpandableListView. Groups are the top-level category
 * models, and children are each group's nodes list. Group and child ids are parsed from the
 * models' string ids. Each child row gets a fresh CategoryChildClickListener that carries its
 * group and child position back into this adapter.
 */
package app.bookshelf.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import tw.zallevia.voler.R
import tw.zallevia.voler.protocols.TclCategoriesNodeModel

class CategoryExpandableAdapter(
    val categories: List<TclCategoriesNodeModel>,
    val listener: CategoryNodeListener
) : BaseExpandableListAdapter() {

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // Every group's nodes list must be non-null. The !! throws otherwise, here and in every
        // other child method.
        return categories[groupPosition].nodes!![childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        val node = categories[groupPosition].nodes!![childPosition]
        // The id is read by removing "TCL" in any case and parsing the rest, so "tcl123" gives
        // 123. Any other non-numeric text throws NumberFormatException.
        return node.id.replace("TCL", "", ignoreCase = true).toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        // A recycled convertView is reused. Only the text and the click listener are reset on each
        // bind.
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.item_category_child, null)
        val nameTextView = view.findViewById<TextView>(R.id.name)!!
        nameTextView.text = categories[groupPosition].nodes!![childPosition].name
        // A new listener is set on every bind, so a recycled row never keeps the positions of its
        // previous child.
        view.setOnClickListener(CategoryChildClickListener(this, groupPosition, childPosition))
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return categories[groupPosition].nodes!!.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return categories[groupPosition]
    }

    override fun getGroupCount(): Int {
        return categories.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        val node = categories[groupPosition]
        return node.id.replace("TCL", "", ignoreCase = true).toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.item_category_parent, null)
        val nameTextView = view.findViewById<TextView>(R.id.name_parent)!!
        nameTextView.text = categories[groupPosition].name
        return view
    }

    /**
     * Stable ids hold only while every parsed id is unique within its level.
     */
    override fun hasStableIds(): Boolean = true

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true
}
