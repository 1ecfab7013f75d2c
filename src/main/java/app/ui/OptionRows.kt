package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.announcement.PreferenceSetter
import app.sync.SyncManager
import app.sync.SyncPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tw.zallevia.voler.R

/** The settings switches: kind 0 is auto sync (PreferenceSetter 2), any other kind cellular (3). */
@Composable
fun SyncSwitch(viewState: SyncPrefs, state: MutableState<Boolean>, kind: Int) {
    val onChange = remember(viewState) { PreferenceSetter(viewState, state, if (kind == 0) 2 else 3) }
    Switch(checked = state.value, onCheckedChange = onChange)
}

/** "尚未同步" before the account's first sync, else the time of the last one. */
@Composable
fun LastSyncTime(viewState: SyncPrefs, lastSyncState: MutableState<Long>) {
    if (lastSyncState.value == 0L) {
        Text("尚未同步")
    } else {
        Text(SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN).format(Date(lastSyncState.value)))
    }
}

/** "立即同步": a forced sync (auto_sync is not asked); afterwards the last sync time is read again. */
@Composable
fun SyncRowTitle(viewState: SyncPrefs, syncingState: MutableState<Boolean>, lastSyncState: MutableState<Long>) {
    val scope = rememberCoroutineScope()
    TextButton(onClick = {
        syncingState.value = true
        scope.launch {
            withContext(Dispatchers.IO) { SyncManager.getInstance().runPeriodicSync(true, null) }
            lastSyncState.value = SyncPrefs.getCurrentAccountSyncTime()
            syncingState.value = false
        }
    }) {
        Text("立即同步")
    }
}

@Composable
fun SyncingTrailing() {
    Image(painter = painterResource(R.drawable.ic_option_sync), contentDescription = "", modifier = Modifier.size(20.dp))
}

@Composable
fun IdleTrailing() {
    Image(painter = painterResource(R.drawable.ic_row_trailing), contentDescription = "", modifier = Modifier.size(20.dp))
}
