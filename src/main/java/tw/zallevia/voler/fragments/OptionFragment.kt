/*
 * Builds the options screen as a fragment whose layout holds a header and a ComposeView, and draws
 * the settings UI into that ComposeView with Compose. onCreateView must run before onViewCreated,
 * because it stores the binding that onViewCreated dereferences. Each setting composable reads its
 * starting value from SyncPrefs preferences into remembered state. A tap or switch then updates
 * that state and writes the new value back with apply(). The fragment passes itself to
 * OptionScreenContent, OptionCardContent and ComposeContentLambda, which take it as a parameter.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import ui.binding.ComposeBinding
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import app.announcement.ComposeContentLambda
import app.sync.FontCatalog
import app.ui.OptionCardContent
import app.ui.OptionScreenContent
import tw.zallevia.voler.enums.Theme
import app.sync.SyncPrefs
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView

class OptionFragment : Fragment() {
    /**
     * Set in onCreateView and read with !! in onViewCreated, so it is null until the view has been
     * inflated.
     */
    var binding: ComposeBinding? = null

    @Composable
    fun showDivider() {
        HorizontalDivider(modifier = Modifier.padding(vertical = 5.dp))
    }

    /**
     * Shows the "一般" card, a white Card with the theme, font and other rows separated by dividers.
     * The 20dp top padding spaces it from whatever comes before it.
     */
    @Composable
    fun showGeneralSettings() {
        Column(
            modifier = Modifier
                .padding(top = 20.dp)
        ) {
            Text(
                text = "一般",
                style = MaterialTheme.typography.titleMedium
            )

            val cardColors = CardDefaults.cardColors(containerColor = Color.White)

            Card(
                modifier = Modifier
                    .padding(top = 10.dp),
                colors = cardColors
            ) {
                Column {
                    ThemeSettings()

                    showDivider()

                    FontSettings()

                    showDivider()

                    // otherSettings is a ColumnScope extension, so it can only be called here
                    // because the enclosing Column lambda provides that receiver.
                    otherSettings()
                }
            }
        }
    }

    /**
     * Lays out a 40dp-high row in this order: a 28dp gray-tinted icon, the optional text, the
     * optional textContent, then the action. When text is given, its weight(1f) fills the spare
     * width and pushes the action to the far end. Without text, the action sits right after the
     * icon.
     */
    @Composable
    fun showSettingRow(
        iconId: Int,
        text: String? = null,
        textContent: @Composable (() -> Unit)? = null,
        action: @Composable () -> Unit
    ) {
        Row(
            modifier = Modifier
                .height(40.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(iconId),
                contentDescription = "",
                modifier = Modifier
                    .size(28.dp),
                colorFilter = ColorFilter.tint(Color.Gray)
            )

            if (text != null) {
                Text(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 10.dp),
                    text = text,
                    style = MaterialTheme.typography.bodyLarge
                )
            }

            // textContent is invoked only when non-null, so callers may pass text, textContent,
            // both or neither.
            textContent?.let { it() }

            action()
        }
    }

    /**
     * Seeds its state from preferences: auto_sync and enable_cellular both default to true, and
     * isSyncing starts false. These remember calls have no keys, so the values are read only when
     * this composable enters composition. Later preference changes made elsewhere are not picked
     * up until then.
     */
    @Composable
    fun showSyncSettings() {
        val syncPrefs = SyncPrefs

        val haveAutoSet =
            remember { mutableStateOf(SyncPrefs.getPreferences().getBoolean("auto_sync", true)) }
        val isEnableMobileData =
            remember { mutableStateOf(SyncPrefs.getPreferences().getBoolean("enable_cellular", true)) }
        val isSyncing = remember { mutableStateOf(false) }
        val currentAccountSyncTime =
            remember { mutableStateOf(SyncPrefs.getCurrentAccountSyncTime()) }

        Column {
            Text(
                text = "資料同步",
                style = MaterialTheme.typography.titleMedium
            )

            val cardColors = CardDefaults.cardColors(containerColor = Color.White)

            Card(
                modifier = Modifier
                    .padding(top = 10.dp),
                colors = cardColors
            ) {
                Column {
                    // This is not remembered, so it is checked again on every recomposition of
                    // this Column. That lets the card switch between OptionCardContent and
                    // notAuthorized.
                    val haveSyncSettings = syncPrefs.haveSyncSettings()

                    if (haveSyncSettings) {
                        // The card rows are OptionCardContent; its switches store "auto_sync" and
                        // "enable_cellular" through PreferenceSetter as haveSetHaveAutoSet/
                        // haveSetIsEnableMobileData did.
                        OptionCardContent(this@OptionFragment, syncPrefs, haveAutoSet, isEnableMobileData, currentAccountSyncTime, isSyncing)
                    } else {
                        notAuthorized()
                    }
                }
            }
        }
    }

    /**
     * Inflates with attachToParent false and looks up both required child views. If either is
     * missing, it throws with that view's resource name before any binding is created.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_option, container, false)
        val headerView = ViewBindings.findChildViewById<HeaderView>(view, R.id.headerView)
        val composeView = ViewBindings.findChildViewById<ComposeView>(view, R.id.composeView)

        if (headerView == null || composeView == null) {
            // headerView is tested first, so if both views are missing the message names
            // R.id.headerView.
            throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(
                    if (headerView == null) R.id.headerView else R.id.composeView
                )}"
            )
        }

        // The cast requires the layout's root to be a FrameLayout. headerView is only checked for
        // presence and is not stored in the binding.
        val binding = ComposeBinding(view as FrameLayout, composeView)
        this.binding = binding

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // binding!! throws if onCreateView has not stored a binding for this view.
        binding!!.composeView.setContent {
            ThemedOptionScreen()
        }
    }

    @Composable
    fun ThemedOptionScreen() {
        MaterialTheme {
            // verticalScroll comes before padding, so the 20dp padding sits inside the scrolling
            // area and scrolls with the content. rememberScrollState keeps the scroll position
            // across recompositions.
            Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(20.dp)) {
                OptionScreenContent(this@OptionFragment)
            }
        }
    }

    /** Signed out: the sync card only says that sync needs a signed-in account. */
    @Composable
    fun notAuthorized() {
        Text(
            text = "登入後即可同步閱讀進度、書籤",
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 15.dp),
            style = MaterialTheme.typography.bodyLarge
        )
    }

    /** Reading theme ("theme", Theme codes 0..3); a tap moves to the next one. */
    @Composable
    fun ThemeSettings() {
        val names = arrayOf("亮色", "泛黃", "灰色", "暗色")
        // The stored int is mapped through Theme.fromCode and back to its code. names is indexed
        // directly by that code, so the four names must line up with codes 0..3.
        var theme by remember { mutableIntStateOf(Theme.fromCode(SyncPrefs.getPreferences().getInt("theme", 0)).code) }
        Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 5.dp)) {
            showSettingRow(R.drawable.ic_option_row, "閱讀主題") {
                Text(
                    text = names[theme],
                    modifier = Modifier.clickable {
                        // Cycles through the themes, for example 3 becomes (3 + 1) % 4 = 0. The
                        // state is updated first so the label recomposes at once, and apply()
                        // saves the value asynchronously.
                        theme = (theme + 1) % names.size
                        SyncPrefs.getPreferences().edit().putInt("theme", theme).apply()
                    },
                    color = Color.Gray
                )
            }
        }
    }

    /** Reading font ("font", index into FontCatalog.FONTS); a tap moves to the next one. */
    @Composable
    fun FontSettings() {
        val fonts = FontCatalog.FONTS
        // coerceIn clamps a stale stored index, so with 3 fonts a stored 7 becomes 2 and a stored
        // -1 becomes 0. This requires FONTS to be non-empty, because coerceIn(0, -1) throws.
        var font by remember { mutableIntStateOf(SyncPrefs.getPreferences().getInt("font", 0).coerceIn(0, fonts.lastIndex)) }
        Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 5.dp)) {
            showSettingRow(R.drawable.ic_option_row, "閱讀字型") {
                Text(
                    text = fonts[font].name,
                    modifier = Modifier.clickable {
                        // Wraps like the theme row, so with 3 fonts index 2 becomes 0. The wrapped
                        // index is what gets saved.
                        font = (font + 1) % fonts.size
                        SyncPrefs.getPreferences().edit().putInt("font", font).apply()
                    },
                    color = Color.Gray
                )
            }
        }
    }

    /** Other: one row (ComposeContentLambda kind 2), whose content is swapKeysSetting. */
    @Composable
    fun ColumnScope.otherSettings() {
        // Invokes the ComposeContentLambda with this ColumnScope as receiver, the current Composer
        // and 0, so its content is emitted inside the enclosing Column.
        ComposeContentLambda(this@OptionFragment, 2).invoke(this, currentComposer, 0)
    }

    /** OptionScreenContent kind 0: swaps the page direction of the physical (volume) keys in the reader. */
    @Composable
    fun swapKeysSetting() {
        // The value defaults to false when the key is absent. Each toggle updates the remembered
        // state and persists at once, with no separate save step.
        var swapKeys by remember { mutableStateOf(SyncPrefs.getPreferences().getBoolean("swapPhysicalKeyDirection", false)) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the label the spare width, which keeps the Switch at the row's end.
            Text(text = "音量鍵翻頁方向對調", modifier = Modifier.weight(1f).padding(start = 10.dp), style = MaterialTheme.typography.bodyLarge)
            androidx.compose.material3.Switch(checked = swapKeys, onCheckedChange = {
                swapKeys = it
                SyncPrefs.getPreferences().edit().putBoolean("swapPhysicalKeyDirection", it).apply()
            })
        }
    }
}
