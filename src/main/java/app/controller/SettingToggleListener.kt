/*
 * Each kind stores isChecked in a field on the activity and in SyncPrefs under a matching key.
 * Kinds 1–3 then call updateInfoBars, which runs after the field is set. Kind 4 stores its value
 * on the web viewer instead, and it does nothing while updatingControls is true. Kinds outside 0–4
 * do nothing.
 */
package app.controller

import android.view.KeyEvent
import android.widget.CompoundButton
import app.sync.SyncPrefs
import tw.zallevia.voler.EpubViewerActivity

/**
 * Checked-change actions for the reader's setting switches: applies the new value to the target
 * and persists it. The last kind forwards the change to the chip's own listener.
 */
internal class SettingToggleListener(private val target: KeyEvent.Callback, private val kind: Int) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Kinds 0–4 require an EpubViewerActivity target; a different target throws
        // ClassCastException.
        when (kind) {
            0 -> {
                val epubViewerActivity = target as EpubViewerActivity
                epubViewerActivity.swapPhysicalKeyDirection =
                    isChecked
                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background.
                val editor =
                    SyncPrefs.getPreferences()
                        .edit()
                editor.putBoolean(
                    "swapPhysicalKeyDirection",
                    isChecked
                )
                editor.apply()
            }

            1 -> {
                val epubViewerActivity = target as EpubViewerActivity
                epubViewerActivity.showTopInfoBar = isChecked
                val editor =
                    SyncPrefs.getPreferences()
                        .edit()
                editor.putBoolean(
                    "showTopInfoBar",
                    isChecked
                )
                editor.apply()
                // Runs after the field is set, so the refreshed bars use the new value.
                epubViewerActivity.updateInfoBars()
            }

            2 -> {
                val epubViewerActivity = target as EpubViewerActivity
                epubViewerActivity.showBottomInfoBar = isChecked
                val editor =
                    SyncPrefs.getPreferences()
                        .edit()
                editor.putBoolean(
                    "showBottomInfoBar",
                    isChecked
                )
                editor.apply()
                epubViewerActivity.updateInfoBars()
            }

            3 -> {
                val epubViewerActivity = target as EpubViewerActivity
                epubViewerActivity.swapInfoBarPosition =
                    isChecked
                val editor =
                    SyncPrefs.getPreferences()
                        .edit()
                editor.putBoolean(
                    "swapInfoBarPosition",
                    isChecked
                )
                editor.apply()
                epubViewerActivity.updateInfoBars()
            }

            4 -> {
                val epubViewerActivity = target as EpubViewerActivity
                // While updatingControls is set, the change is ignored: nothing is stored or
                // applied.
                if (!epubViewerActivity.updatingControls) {
                    val epubWebViewerHook = epubViewerActivity.requireEpubWebViewer()
                    epubWebViewerHook.nativeImageBlend =
                        isChecked
                    val editor =
                        SyncPrefs.getPreferences()
                            .edit()
                    editor.putBoolean(
                        "enable_native_image_blend",
                        isChecked
                    )
                    editor.apply()
                    // The blend is applied only after the preference is stored. The theme controls
                    // are then refreshed.
                    epubWebViewerHook.applyNativeImageBlend()
                    epubViewerActivity.updateThemeControls()
                }
            }

        }
    }
}
