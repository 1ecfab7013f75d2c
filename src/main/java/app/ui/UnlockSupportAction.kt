/*
 * Counts taps in Compose state and unlocks the support section when the count reaches TAPS. The
 * unlock is stored in preferences and shown in the UI at the same moment.
 */
package app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.core.content.edit
import app.sync.SyncPrefs

/**
 * Taps on About's version text (variant 0): the seventh tap stores "support_section_unlocked" and
 * shows the support options at once.
 */
class UnlockSupportAction(
    val prefs: SyncPrefs,
    val context: Context,
    val showSupportSectionState: MutableState<Boolean>,
    val clickCountState: MutableIntState,
    val variant: Int,
) : () -> Unit {
    override fun invoke() {
        // Every variant ends up in the single else branch.
        when (variant) {
            else -> {
                // After the section is shown, further taps are ignored and the count stops
                // growing.
                if (showSupportSectionState.value) return
                clickCountState.intValue += 1
                // Taps one to six only count. The seventh makes the count 7, which unlocks.
                if (clickCountState.intValue >= TAPS) {
                    prefs.getPreferences().edit { putBoolean("support_section_unlocked", true) }
                    showSupportSectionState.value = true
                    Toast.makeText(context, "已開啟支援選項", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    companion object {
        const val TAPS = 7
    }
}
