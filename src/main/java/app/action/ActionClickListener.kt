package app.action

import android.view.View
import app.bookshelf.ui.ItemListAdapter
import tw.zallevia.voler.BindSiteActivity
import tw.zallevia.voler.fragments.AccountFragment

/**
 * Click handlers chosen by kind: 3 — BindSiteActivity's control-bar back icon, handled as a back press;
 * 4 — the account tab's "add a binding" entry (ItemListAdapter of AccountFragment): the bind-site screens.
 */
class ActionClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            3 -> (target as BindSiteActivity).onBackPressedDispatcher.onBackPressed()
            4 -> ((target as ItemListAdapter).listener as AccountFragment).activity?.let {
                it.startActivity(BindSiteActivity.newIntent(it))
            }
        }
    }
}
