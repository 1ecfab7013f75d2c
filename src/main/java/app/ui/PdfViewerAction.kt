/*
 * Observes view-model values for the PDF reader screen and applies them to the fragment's views.
 * variant fixes which value one instance handles, and onChanged only forwards to invoke. Each
 * branch casts the value to the type it expects, so an instance must observe a matching source or
 * the cast throws. Branches that touch views dereference fragment.binding with !!, so values must
 * arrive while the view exists. Variant 2 builds the audio track buttons once, guarded by
 * fragment.isViewActive, and variants 2 and 6 later restyle them through each button's Int tag.
 */
package app.ui

import android.graphics.Bitmap
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import tw.zallevia.voler.PdfViewerActivity
import tw.zallevia.voler.fragments.PdfViewerFragment
import app.book.PageNavigator
import app.ui.listeners.DispatchingClickListener

class PdfViewerAction(
    val fragment: PdfViewerFragment,
    val variant: Int
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        invoke(value)
    }

    fun invoke(value: Any?): Any {
        when (variant) {
            0 -> {
                val href = value as String
                // Whitespace around the href is dropped before parsing, so " 12 " goes to page 12,
                // while "12a" only logs a warning.
                val pageStr = href.trim().toString()
                val targetPage = pageStr.toIntOrNull()
                if (targetPage != null) {
                    fragment.viewModel.goToPage(targetPage)
                } else {
                    Log.w("PdfViewerFragment", "Invalid page href: '$href'")
                }
                return Unit
            }
            1 -> {
                // The cast lets null through, but null then reaches the final else and throws.
                // This happens only when the fragment has a context; without one, nothing changes.
                val isNight = value as Boolean?
                val ctx = fragment.getContext()
                if (ctx != null) {
                    val binding = fragment.binding!!
                    val iconRes: Int
                    val colorRes: Int
                    // true and false each pick a bookmark icon and a tint colour. The tint is
                    // applied before the icon is set.
                    if (isNight == true) {
                        iconRes = 2131165332
                        colorRes = 2131034150
                        fragment.binding!!.bookmarkIcon.setImageTintList(ctx.getResources().getColorStateList(colorRes, null as android.content.res.Resources.Theme?))
                    } else if (isNight == false) {
                        iconRes = 2131165331
                        colorRes = 2131034146
                        fragment.binding!!.bookmarkIcon.setImageTintList(ctx.getResources().getColorStateList(colorRes, null as android.content.res.Resources.Theme?))
                    } else {
                        throw NoWhenBranchMatchedException()
                    }
                    binding.bookmarkIcon.setImageResource(iconRes)
                }
                return Unit
            }
            2 -> {
                val selected = value as Int?
                val hasChanged = fragment.isViewActive
                // Runs on the first call only: it marks the view active and fills the container
                // with one TextView per audio model, so later calls only restyle.
                if (!hasChanged) {
                    fragment.isViewActive = true
                    val container = fragment.binding!!.audioTrackButtons
                    container.removeAllViews()
                    // A track missing from the map counts as active, through the ?: true below.
                    val zoomLevelMap = fragment.viewModel.audioMapLive.value as Map<Int, Boolean>? ?: emptyMap()
                    val languages = fragment.viewModel.audioModels
                    for (lang in languages) {
                        val button = TextView(fragment.requireContext())
                        button.setText(lang.languageName)
                        // The tag holds the track code. The restyle loop below and variant 6 match
                        // buttons by it, and they skip any child whose tag is not an Int.
                        button.setTag(lang.code)
                        button.setTextSize(14f)
                        button.setGravity(17)
                        // -2 is WRAP_CONTENT for both width and height, and gravity 17 centres the
                        // text.
                        val params = LinearLayout.LayoutParams(-2, -2)
                        params.marginEnd = fragment.run { 8.dpToPx() }
                        button.setLayoutParams(params)
                        button.setPadding(fragment.run { 12.dpToPx() }, fragment.run { 6.dpToPx() }, fragment.run { 12.dpToPx() }, fragment.run { 6.dpToPx() })
                        val isActive = zoomLevelMap.get(lang.code) ?: true
                        val code = lang.code
                        // While the buttons are built, selection comes from currentAudioIdLive.
                        // The loop after this block then restyles every button against the
                        // observed value.
                        val selectedLangCode = fragment.viewModel.currentAudioIdLive.value as Int?
                        val isSelected = (selectedLangCode != null && code == selectedLangCode)
                        fragment.styleZoomButton(button, isSelected, isActive)
                        button.setOnClickListener(DispatchingClickListener(9, fragment, lang))
                        container.addView(button)
                    }
                }

                // Throws if the observed value is null, even right after the buttons were built.
                val selectedLang = selected!!
                val container = fragment.binding!!.audioTrackButtons
                val zoomLevelMap = fragment.viewModel.audioMapLive.value as Map<Int, Boolean>? ?: emptyMap()
                val childCount = container.getChildCount()
                for (i in 0 until childCount) {
                    val child = container.getChildAt(i)
                    val button = child as? TextView
                    if (button != null) {
                        val langCode = button.getTag() as? Int
                        if (langCode != null) {
                            val isActive = zoomLevelMap.get(langCode) ?: true
                            val isSelected = (langCode == selectedLang)
                            fragment.styleZoomButton(button, isSelected, isActive)
                        }
                    }
                }
                // Replay runs only while playingLive is true; stopped playback stays stopped.
                if (fragment.viewModel.playingLive.value == true) {
                    fragment.viewModel.replay()
                }
                return Unit
            }
            3 -> {
                val isAudioMode = value as Boolean
                // In audio mode the play icon is GONE and the pause icon is VISIBLE; otherwise it
                // is the reverse.
                fragment.binding!!.audioPlayIcon.setVisibility(if (isAudioMode) 8 else 0)
                fragment.binding!!.audioPauseIcon.setVisibility(if (isAudioMode) 0 else 8)
                return Unit
            }
            4 -> {
                val isLocked = value as Boolean
                fragment.styleZoomButton(fragment.binding!!.audioAutoPlayButton, isLocked, true)
                return Unit
            }
            5 -> {
                val factor = value as Float
                fragment.binding!!.audioPlaybackSpeedButton.setText(fragment.formatZoom(factor))
                // The speed button is highlighted whenever the factor is not exactly 1.0f, so 1.5f
                // shows as selected and 1.0f as plain.
                fragment.styleZoomButton(fragment.binding!!.audioPlaybackSpeedButton, factor != 1.0f, true)
                return Unit
            }
            6 -> {
                // A null map throws only once a tagged button is reached, so an empty container
                // accepts it.
                val statusMap = value as Map<Int, Boolean>?
                val selectedLangCode = fragment.viewModel.currentAudioIdLive.value as Int?
                val container = fragment.binding!!.audioTrackButtons
                val childCount = container.getChildCount()
                for (i in 0 until childCount) {
                    val child = container.getChildAt(i)
                    val button = child as? TextView
                    if (button != null) {
                        val langCode = button.getTag() as? Int
                        if (langCode != null) {
                            // Missing codes count as active, and a null current track leaves every
                            // button unselected.
                            val isActive = statusMap!!.get(langCode) ?: true
                            val isSelected = (selectedLangCode != null && langCode == selectedLangCode)
                            fragment.styleZoomButton(button, isSelected, isActive)
                        }
                    }
                }
                return Unit
            }
            7 -> {
                val duration = value as Int
                val hasMedia = duration > 0
                // A zero or negative duration makes the seek bar and time row INVISIBLE, which
                // keeps their space. It also dims both play icons to 0.4 alpha and disables them.
                fragment.binding!!.audioSeekBar.setVisibility(if (hasMedia) 0 else 4)
                fragment.binding!!.audioTimeRow.setVisibility(if (hasMedia) 0 else 4)
                if (hasMedia) {
                    fragment.binding!!.audioSeekBar.setMax(duration)
                    // Seconds are split into minutes and seconds, so 125 shows "02:05". Minutes
                    // are not capped, so 3725 shows "62:05".
                    fragment.binding!!.audioTotalTimeText.setText(String.format("%02d:%02d", duration / 60, duration % 60))
                }
                val alpha = if (hasMedia) 1.0f else 0.4f
                fragment.binding!!.audioPauseIcon.setAlpha(alpha)
                fragment.binding!!.audioPauseIcon.setEnabled(hasMedia)
                fragment.binding!!.audioPlayIcon.setAlpha(alpha)
                fragment.binding!!.audioPlayIcon.setEnabled(hasMedia)
                return Unit
            }
            8 -> {
                val seconds = value as Int
                // The seek bar moves only when isAudioPlaying is false, but the time text below
                // always updates; 65 seconds reads "01:05".
                if (!fragment.isAudioPlaying) {
                    fragment.binding!!.audioSeekBar.setProgress(seconds)
                }
                fragment.binding!!.audioCurrentTimeText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60))
                return Unit
            }
            9 -> {
                val code = value as Int
                // A swipe to the right (1) turns like a tap on the left side, a swipe to the left
                // (-1) like a tap on the right side.
                if (code > 0) {
                    fragment.viewModel.pageLeft()
                } else {
                    fragment.viewModel.pageRight()
                }
                return Unit
            }
            10 -> {
                val visible = value as Boolean
                if (visible) {
                    fragment.binding!!.upperMenuLayout.setVisibility(0)
                    fragment.binding!!.lowerMenuLayout.setVisibility(0)
                    // When the menus are shown, the audio controls appear only if hasAudio is
                    // true. Hiding the menus removes all three layouts.
                    fragment.binding!!.audioControlLayout.setVisibility(if (fragment.viewModel.hasAudio) 0 else 8)
                } else {
                    fragment.binding!!.upperMenuLayout.setVisibility(8)
                    fragment.binding!!.lowerMenuLayout.setVisibility(8)
                    fragment.binding!!.audioControlLayout.setVisibility(8)
                }
                return Unit
            }
            11 -> {
                val coverBitmap = value as Bitmap?
                fragment.binding!!.pdfViewerImage.setImageBitmap(coverBitmap)
                return Unit
            }
            else -> {
                // page is 1-based while the slider is 0-based, so page 1 sets progress 0.
                val page = value as Int
                fragment.binding!!.pageSlider.setProgress(page - 1)
                val activity = fragment.getActivity() as? PdfViewerActivity
                if (activity != null) {
                    activity.currentPage = page
                }

                // Page 1 and the last page get fixed labels, checked in that order. Other pages
                // are counted without those two, so with pageCount 10, page 4 reads "3 / 8".
                val pageText = when (page) {
                    1 -> "\u5c01\u9762"
                    fragment.viewModel.pageCount -> "\u5c01\u5e95"
                    else -> "${page - 1} / ${fragment.viewModel.pageCount - 2}"
                }
                fragment.binding!!.pageLabel.setText(pageText)

                if (fragment.viewModel.playingLive.value == true) {
                    fragment.viewModel.replay()
                }

                // Runs only while isUiVisible is set. It stores the current orientation on the
                // view model (orientation 1 is portrait), posts a changeOrientation command only
                // if it differs from the stored value, then clears the flag.
                if (fragment.isUiVisible) {
                    val pdfUtils = fragment.viewModel
                    val isPortrait = fragment.getResources().getConfiguration().orientation == 1
                    val previousPortraitValue = pdfUtils.isPortrait
                    pdfUtils.isPortrait = isPortrait
                    if (previousPortraitValue != isPortrait) {
                        pdfUtils.postCommand("changeOrientation", PageNavigator(pdfUtils, 1))
                    }
                    fragment.isUiVisible = false
                }
                return Unit
            }
        }
    }
}
