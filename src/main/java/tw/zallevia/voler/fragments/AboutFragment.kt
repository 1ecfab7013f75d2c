package tw.zallevia.voler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import app.binding.BindingCallback
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment

import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView
import ui.binding.ComposeBinding
import app.sync.SyncPrefs
import app.announcement.SettingsComposeLambda
import app.ui.UnlockSupportAction

class AboutFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; it holds the root FrameLayout and its
     * ComposeView, so it must not be read outside the view lifecycle.
     */
    var binding: ComposeBinding? = null

    @Composable
    @NonRestartableComposable
    fun AboutContent() {
        val composer = currentComposer
        // Opens a restart group by hand with a fixed key; it must stay paired with the
        // endRestartGroup call after the Column, or the composer's group stack is left unbalanced.
        composer.startRestartGroup(1584127066)
        // SyncPrefs is used as an object, so remembering it just keeps the same reference; that
        // reference is passed both to the unlock action and to SupportSection.
        val settings = remember { SyncPrefs }

        val showSupportSection = remember {
            // The preference is read only on first composition; later recompositions keep the
            // in-memory state, which holds the stored value from that moment plus any writes made
            // to the state itself.
            mutableStateOf(SyncPrefs.getPreferences().getBoolean("support_section_unlocked", false))
        }
        // The click counter starts at 0 each time this content enters composition; it is not
        // persisted and is only handed to the unlock action.
        val clickCount = remember { mutableIntStateOf(0) }
        val context = LocalContext.current

        // Clicking the version text counts towards unlocking the support section
        val unlockAction = remember(context) {
            // Keyed on context, so the same action instance and the states it captured survive
            // recomposition and are rebuilt only when the context changes.
            UnlockSupportAction(
                prefs = settings,
                context = context,
                showSupportSectionState = showSupportSection,
                clickCountState = clickCount,
                variant = 0
            )
        }

        Column(
            modifier = Modifier
                .padding(top = 20.dp, bottom = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = "台灣雲端書庫", style = MaterialTheme.typography.headlineMedium)
            // indication = null removes the press ripple, so the version text shows no feedback
            // while clicks are counted; the interaction source is remembered so it stays stable
            // across recompositions.
            Text(
                text = "版本 5.4.1",
                modifier = Modifier
                    .padding(top = 20.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = unlockAction
                    ),
                style = MaterialTheme.typography.titleLarge
            )
            // The fragment's getString needs the fragment attached to a context; this runs from
            // setContent in onViewCreated, when it is attached.
            Text(
                text = "© ${getString(R.string.year)} NORTHWIND BOOKS INC.\nALL RIGHTS RESERVED",
                modifier = Modifier.padding(top = 50.dp),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
            // Reading .value here subscribes this group to the state, so any write to
            // showSupportSection recomposes it and adds or removes the section.
            if (showSupportSection.value) {
                SupportSection(settings)
            }
        }
        // A recomposition of this group replays the call through BindingCallback kind 1.
        composer.endRestartGroup()?.updateScope(BindingCallback(this, 1) as (Composer, Int) -> Unit)
    }

    @Composable
    fun SupportSection(settings: SyncPrefs) {
        // Read once on entry. Later toggles are kept here by the switch's ActionDispatcher (kind 5),
        // so the switch reflects the latest choice.
        val isCompatibilityMode = remember { 
            mutableStateOf(SyncPrefs.isCompatibilityMode()) 
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 40.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "支援選項",
                modifier = Modifier.padding(start = 4.dp),
                style = MaterialTheme.typography.bodySmall
            )
            Card(
                modifier = Modifier
                    .padding(top = 10.dp)
                    .fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = Color.Transparent)
            ) {
                // The card body is delegated to SettingsComposeLambda kind 1 with the shared prefs
                // and the compatibility state; it is invoked directly inside the Card's
                // ColumnScope with the current composer and 0 as the changed flags.
                SettingsComposeLambda(1, settings, isCompatibilityMode).invoke(this, currentComposer, 0)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_about, container, false)

        // id always names the view being looked up next, so the exception below reports the first
        // one missing: if compose_view exists but view_header does not, id is view_header by the
        // time of the throw.
        var id = R.id.compose_view
        val composeView = view.findViewById<ComposeView>(R.id.compose_view)
        if (composeView != null) {
            id = R.id.view_header
            if (view.findViewById<HeaderView>(R.id.view_header) != null) {
                // The root is cast to FrameLayout, which throws ClassCastException if the layout
                // root is another type; the header is checked for presence but not kept.
                binding = ComposeBinding(view as FrameLayout, composeView)
                return view
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The !! relies on onCreateView having set binding, which the fragment lifecycle always
        // does before this callback.
        binding!!.apply {
            composeView.setContent {
                AboutContent()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view references once the view is gone, while the
        // fragment instance itself may live on.
        binding = null
    }
}
