/*
 * Serves the sign-in screen as both a click listener and a plain function, with variant choosing
 * the work. Variants 0, 1 and 2 each navigate along their own action from the sign-in destination
 * through FragmentUtils.navigateFrom. Any other value builds a PkceStateStore. onClick calls
 * invoke and drops its result.
 */
package app.ui

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.NavHostFragment
import app.util3.FragmentUtils
import app.sync.PkceStateStore
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.SignInFragment

class SignInFragmentAction(
    val fragment: SignInFragment,
    val variant: Int
) : () -> Any, View.OnClickListener {

    override fun onClick(view: View) {
        invoke()
    }

    override fun invoke(): Any {
        when (this.variant) {
            0 -> {
                FragmentUtils.navigateFrom(
                    NavHostFragment.findNavController(fragment),
                    ActionOnlyNavDirections(2131296375),
                    R.id.SignInFragment
                )
                return Unit
            }
            1 -> {
                FragmentUtils.navigateFrom(
                    NavHostFragment.findNavController(fragment),
                    ActionOnlyNavDirections(2131296377),
                    R.id.SignInFragment
                )
                return Unit
            }
            2 -> {
                FragmentUtils.navigateFrom(
                    NavHostFragment.findNavController(fragment),
                    ActionOnlyNavDirections(2131296376),
                    R.id.SignInFragment
                )
                return Unit
            }
            else -> {
                // requireContext throws if the fragment is not attached.
                val inst: Context = fragment.requireContext()
                val application: Context = inst.applicationContext
                // Each call makes a new store, but every store reads the same private preferences
                // file through the application context, so they see the same stored values.
                val sharedPreferences: SharedPreferences = application.getSharedPreferences("apple_sign_in_prefs", Context.MODE_PRIVATE)
                return PkceStateStore(sharedPreferences)
            }
        }
    }
}
