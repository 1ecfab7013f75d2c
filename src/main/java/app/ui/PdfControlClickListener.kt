/*
 * Handles clicks on the PDF viewer controls, with the branch fixed by an action code given at
 * construction. The codes cover bookmarking, seeking, playback speed, auto-play, play, pause and
 * back, and any other code renavigates to the last destination. Each branch works through the
 * fragment's viewModel or its hosting activity. requireContext and requireActivity throw if the
 * fragment is not attached, so the listener is only usable while it is.
 */
package app.ui

import android.app.AlertDialog
import android.view.View
import androidx.navigation.navOptions
import tw.zallevia.voler.PdfViewerActivity
import tw.zallevia.voler.fragments.PdfViewerFragment
import app.util2.PreferencesUtils

class PdfControlClickListener(private val fragment: PdfViewerFragment, private val action: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                fragment.viewModel.run {
                    // Toggles the bookmark for the current page, passed as text, and publishes the
                    // result through bookmarkLive.
                    bookmarkLive.value =
                        bookmarkManager.toggleBookmark(
                            0,
                            0,
                            bookId,
                            pageLive.value.toString(),
                            ""
                        )
                }
            }

            1 -> {
                // Moves forward 10 but never past durationLive. A null value counts as 0.
                fragment.viewModel.seekTo(
                    minOf(
                        fragment.viewModel.durationLive.value ?: 0,
                        (fragment.viewModel.positionLive.value ?: 0) + 10
                    )
                )
            }

            2 -> {
                // The dialog labels are built from this array in order, and the same array goes to
                // DialogClickListener.
                val zoomList = floatArrayOf(0.5f, 0.75f, 1f, 1.25f, 1.5f)

                AlertDialog.Builder(fragment.requireContext())
                    .setTitle("播放速度")
                    .setItems(zoomList.mapIndexed { i, v ->
                        fragment.formatZoom(zoomList[i])
                    }.toTypedArray(),
                        DialogClickListener(
                            1,
                            fragment, zoomList
                        )
                    )
                    .show()
            }

            3 -> {
                // A null value counts as false, so the first click on an unset flag turns
                // auto-play on.
                val autoPlay = !(fragment.viewModel.currentPageLive.value ?: false)
                fragment.viewModel.currentPageLive.value = autoPlay
                // The new value is also stored under "audio_auto_play" so it outlasts this screen,
                // and apply() writes it asynchronously.
                PreferencesUtils.getPreferences(fragment.viewModel.appContext).edit()
                    .putBoolean("audio_auto_play", autoPlay)
                    .apply()
            }

            4 -> {
                fragment.viewModel.playAudio()
            }

            5 -> {
                fragment.viewModel.apply {
                    // Pending updates are cancelled before pausing, and if mediaPlayer is null
                    // only playingLive is cleared.
                    cancelPendingUpdates()
                    mediaPlayer?.pause()
                    playingLive.value = false
                }
            }

            6 -> {
                // Steps back 10 and clamps at 0: position 4 seeks to 0, and a null position also
                // seeks to 0.
                fragment.viewModel.seekTo(
                    maxOf(
                        0,
                        (fragment.viewModel.positionLive.value ?: 0) - 10
                    )
                )
            }

            7 -> {
                // Hands off to the activity's back handling, as a system back press would.
                fragment.requireActivity().onBackPressed()
            }

            else -> {
                val activity = fragment.requireActivity() as PdfViewerActivity
                val id = activity.intent.extras?.getString("id")
                // Navigation runs only when the launching intent carried a non-empty "id" extra,
                // and otherwise the click does nothing.
                if (!id.isNullOrEmpty()) {
                    activity.navController.navigate(
                        activity.lastNavigationDestinationId,
                        activity.createArguments(),
                        navOptions {
                            // The empty anim block sets no custom transition animations.
                            anim { }
                        }
                    )
                }
            }
        }
    }
}
