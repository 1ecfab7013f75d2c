package theme

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.edit
import app.sync.SyncPrefs

/** About's support option: the EPUB reader's compatibility mode ("epub_reading_compatibility_mode"). */
@Composable
fun ThemedComposable(settings: SyncPrefs, isCompatibilityMode: Boolean, onCompatibilityModeChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = "閱讀相容模式（Samsung）", modifier = Modifier.weight(1f))
        Switch(checked = isCompatibilityMode, onCheckedChange = {
            settings.getPreferences().edit { putBoolean("epub_reading_compatibility_mode", it) }
            onCompatibilityModeChange(it)
        })
    }
}
