/*
 * Builds the sync options card as a padded, full-width column of four setting rows with dividers
 * between them, each drawn through the fragment's showSettingRow with an icon resource and a
 * label. The first two rows hold switches bound to themeState and networkState, and the third
 * shows lastSyncState. The fourth row swaps between a syncing form and an idle form by reading
 * syncingState, so a change to that state recomposes the card into the other form.
 */
package app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.res.painterResource
import tw.zallevia.voler.R
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.sync.SyncPrefs
import tw.zallevia.voler.fragments.OptionFragment

@Composable
fun OptionCardContent(
    fragment: OptionFragment,
    viewState: SyncPrefs,
    themeState: MutableState<Boolean>,
    networkState: MutableState<Boolean>,
    lastSyncState: MutableState<Long>,
    syncingState: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 5.dp).fillMaxWidth()
    ) {
        // Row 1
        fragment.showSettingRow(
            2131165315,
            "\u81ea\u52d5\u540c\u6b65\u95b1\u8b80\u9032\u5ea6\u3001\u66f8\u7c64"
        ) {
            // The content lambda is called directly, with the current composer and 0, rather than
            // through a composable call.
            SwitchContentLambda(viewState, themeState, 0).invoke(currentComposer, 0)
        }

        fragment.showDivider()

        // Row 2
        fragment.showSettingRow(
            2131165313,
            "\u4f7f\u7528\u884c\u52d5\u7db2\u8def"
        ) {
            // Same switch content as the first row, but with networkState and variant 1.
            SwitchContentLambda(viewState, networkState, 1).invoke(currentComposer, 0)
        }

        fragment.showDivider()

        // Row 3
        fragment.showSettingRow(
            2131165348,
            "\u6700\u8fd1\u540c\u6b65\u6642\u9593"
        ) {
            MailboxContentFunction(viewState, lastSyncState).invoke(currentComposer, 0)
        }

        fragment.showDivider()

        // Row 4
        if (syncingState.value) {
            fragment.showSettingRow(
                2131165539,
                "\u540c\u6b65\u4e2d..."
            ) {
                SyncingTrailing()
            }
        } else {
            // The idle row passes no label string. Its text comes from ViewModelContentLambda,
            // which receives both syncingState and lastSyncState.
            fragment.showSettingRow(
                2131165539,
                textContent = { ViewModelContentLambda(viewState, syncingState, lastSyncState).invoke(currentComposer, 0) }
            ) {
                IdleTrailing()
            }
        }
    }
}

/**
 * The two trailing icons differ only in their drawable; both are 20 dp with an empty content
 * description.
 */
@Composable
fun SyncingTrailing() {
    Image(painter = painterResource(R.drawable.ic_option_sync), contentDescription = "", modifier = Modifier.size(20.dp))
}

@Composable
fun IdleTrailing() {
    Image(painter = painterResource(R.drawable.ic_row_trailing), contentDescription = "", modifier = Modifier.size(20.dp))
}
