package app.announcement

import androidx.compose.runtime.MutableState
import app.sync.SyncPrefs

/** A settings switch's change: kind 2 stores "auto_sync", kind 3 "enable_cellular"; then the state follows. */
class PreferenceSetter(
    val prefs: SyncPrefs,
    val state: MutableState<Boolean>,
    val kind: Int,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        when (kind) {
            2 -> prefs.setHaveAutoSet(checked)
            else -> prefs.setIsEnableMobileData(checked)
        }
        state.value = checked
    }
}
