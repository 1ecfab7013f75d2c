package app.action

import android.view.View
import tw.zallevia.voler.BindSiteActivity

/** Click handlers chosen by kind: 3 — BindSiteActivity's control-bar back icon, handled as a back press. */
class ActionClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            3 -> (target as BindSiteActivity).onBackPressedDispatcher.onBackPressed()
        }
    }
}
