/*
 * Handles a click in a library-choice dialog on the library sign-in fragment. With caseIndex 0,
 * the clicked position picks an entry of releaseChateaux, shows its name and records its id as
 * pending. It then parses the entry's sign-in profile. A library with an OAuth entry point clears
 * the saved registration and navigates to a web sign-in, and one without it is saved and
 * registered directly. Any other caseIndex opens help instead.
 */
package app.ui

import android.content.DialogInterface
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import app.sync.RequestSigner
import app.util3.FragmentUtils
import com.google.gson.Gson
import tw.zallevia.voler.database.chateaux.Chateaux
import tw.zallevia.voler.fragments.SignInWithLibraryFragment
import tw.zallevia.voler.protocols.TclChateauxProfile

class ChateauPickListener(private val fragment: SignInWithLibraryFragment, private val caseIndex: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (caseIndex) {
            0 -> {
                // which is the dialog's item position and must be a valid index into
                // releaseChateaux, or this line throws.
                val chateau = fragment.releaseChateaux[which]
                val binding = fragment.binding
                checkNotNull(binding)
                (binding.libraryNameText as TextView).setText(chateau.name)
                fragment.pendingLibraryId = chateau.id
                // The profile string is parsed as JSON by Gson on every click; a malformed profile
                // throws here, after the name label and pendingLibraryId are already set.
                val signInEntryPoint = Gson().fromJson(chateau.profile,
                    TclChateauxProfile::class.java).signIn.oauthEntryPoint
                if (signInEntryPoint != null) {
                    fragment.savedLibraryId = null
                    fragment.updateLibraryRegistration(null)
                    val navController = fragment.findNavController()
                    // A fixed state parameter is appended, so an entry point ending in /auth
                    // becomes /auth?state=android__.
                    val url = signInEntryPoint + "?state=android__"
                    FragmentUtils.navigateSafely(navController, ActionToSignInWebView(url))
                } else {
                    fragment.savedLibraryId = chateau.id
                    fragment.updateLibraryRegistration(chateau.id)
                }
            }
            else -> {
                val context = fragment.requireContext()
                RequestSigner.openHelp(context)
            }
        }
    }
}
