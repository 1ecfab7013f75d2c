/*
 * Shows each account binding as a clickable tag in a list, and sends taps to the listener supplied
 * by the caller. One entry whose siteId equals ADD_BINDING_ID is drawn as an "add binding" tag
 * with an icon, and a tap on it calls onAddBindingClick. Every other entry shows its site name, a
 * point balance when one is known, and a tap on it calls onBindingItemClick with that entry. Every
 * call to getView inflates a fresh row.
 */
package tw.zallevia.voler.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import tw.zallevia.voler.R
import tw.zallevia.voler.cores.removeTclAt
import tw.zallevia.voler.models.BindingPointInfoModel

class AccountBindingAdapter(private val list: List<BindingPointInfoModel> , private val listener: OnAccountBindingClickListener): BaseAdapter() {
    interface OnAccountBindingClickListener{
        fun onAddBindingClick()
        fun onBindingItemClick(item: BindingPointInfoModel)
    }

    companion object {
        /**
         * A marker siteId. The caller must put an entry with this id into the list for the add tag
         * to appear, and where it sits in the list decides where the tag is drawn.
         */
        const val ADD_BINDING_ID = "<+>"
    }

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): BindingPointInfoModel = list[position]

    override fun getItemId(position: Int): Long = 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.component_account_binding_item, parent, false)
        val item = list[position]

        val bindingTagLayout: LinearLayout = v.findViewById(R.id.binding_tag_layout)
        val addBindingIcon: ImageView = v.findViewById(R.id.add_binding_icon)
        val bindingLabelText: TextView = v.findViewById(R.id.binding_label_text)
        val bindingPointText: TextView = v.findViewById(R.id.binding_point_text)

        // The marker entry gets black text and the add background. Every other entry gets white
        // text and the normal tag background.
        if(item.siteId == ADD_BINDING_ID){
            bindingLabelText.text = "新增綁定"
            bindingLabelText.setTextColor(v.resources.getColor(R.color.black, null))
            addBindingIcon.visibility = View.VISIBLE
            bindingTagLayout.background = v.resources.getDrawable(R.drawable.account_add_binding_background, null)
            bindingTagLayout.setOnClickListener { listener.onAddBindingClick() }
        }else{
            bindingLabelText.text = removeTclAt(item.siteName)
            bindingLabelText.setTextColor(v.resources.getColor(R.color.white, null))
            addBindingIcon.visibility = View.GONE
            bindingTagLayout.background = v.resources.getDrawable(R.drawable.account_binding_background, null)
            bindingTagLayout.setOnClickListener { listener.onBindingItemClick(item) }
            // The point text is shown only when both pointInfo and availableAmount are non-null.
            // In that case amount must also be non-null, because the !! throws otherwise.
            item.pointInfo?.let{ point ->
                point.availableAmount?.let{ it ->
                    bindingPointText.visibility = View.VISIBLE
                    // Available points over the total. For example, availableAmount 3 and amount
                    // 10 give "3/10".
                    bindingPointText.text = "$it/${point.amount!!}"
                }
            }
        }
        return v
    }
}
