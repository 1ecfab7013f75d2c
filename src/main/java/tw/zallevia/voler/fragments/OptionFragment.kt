package tw.zallevia.voler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import g0.b_2
import n0.v_2
import R.q0_2
import app.sync.SyncPrefs
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView

class OptionFragment : Fragment() {
    var binding: ComposeBinding? = null

    @Composable
    fun showDivider() {
        HorizontalDivider(modifier = Modifier.padding(vertical = 5.dp))
    }

    @Composable
    fun showGeneralSettings() {
        Column(
            modifier = Modifier
                .padding(top = 20.dp)
        ) {
            Text(
                text = "一般",
                style = q0_2.a.current.l
            )

            val cardColors = CardDefaults.cardColors(containerColor = v_2.d)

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

                    otherSettings()
                }
            }
        }
    }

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
            verticalAlignment = b_2.n
        ) {
            Image(
                painter = painterResource(iconId),
                contentDescription = "",
                modifier = Modifier
                    .size(28.dp),
                colorFilter = ColorFilter.tint(v_2.f)
            )

            // Only this Text takes weight(1f), which pushes action to the row's end; without text,
            // textContent must fill that space itself.
            if (text != null) {
                Text(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 10.dp),
                    text = text,
                    style = q0_2.a.current.j
                )
            }

            // When both are given, textContent follows the weighted text.
            textContent?.let { it() }

            action()
        }
    }

    @Composable
    fun showSyncSettings() {
        val syncPrefs = SyncPrefs()

        // remember reads these preferences once when this composable enters composition; a missing
        // key counts as true.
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
                style = q0_2.a.current.l
            )

            val cardColors = CardDefaults.cardColors(containerColor = v_2.d)

            Card(
                modifier = Modifier
                    .padding(top = 10.dp),
                colors = cardColors
            ) {
                Column {
                    // Checked on every recomposition of this column, which picks between the
                    // authorized controls and the sign-in prompt.
                    val haveSyncSettings = syncPrefs.haveSyncSettings()

                    if (haveSyncSettings) {
                        authorized(
                            haveAutoSet = haveAutoSet.value,
                            haveSetHaveAutoSet = {
                                haveAutoSet.value = it
                                syncPrefs.setHaveAutoSet(it)
                            },
                            isEnableMobileData = isEnableMobileData.value,
                            haveSetIsEnableMobileData = {
                                isEnableMobileData.value = it
                                syncPrefs.setIsEnableMobileData(it)
                            },
                            lastSyncTime = currentAccountSyncTime.value,
                            isSyncing = isSyncing.value,
                            isSyncingMutable = isSyncing,
                        )
                    } else {
                        notAuthorized()
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_option, container, false)
        val headerView = ViewBindings.findChildViewById<HeaderView>(view, R.id.headerView)
        val composeView = ViewBindings.findChildViewById<ComposeView>(view, R.id.composeView)

        // Only the first missing view is named, so when both are absent the message names
        // headerView; headerView is looked up only for this check and is not kept in the binding.
        if (headerView == null || composeView == null) {
            throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(
                    if (headerView == null) R.id.headerView else R.id.composeView
                )}"
            )
        }

        // The root of fragment_option must be a FrameLayout, or this cast throws
        // ClassCastException.
        val binding = ComposeBinding(view as FrameLayout, composeView)
        this.binding = binding

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // onViewCreated runs only after onCreateView has returned and set binding, so it is
        // non-null here.
        binding!!.composeView.setContent {
            ThemedOptionScreen()
        }
    }
}
