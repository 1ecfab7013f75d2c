/*
 * Shows a contact screen drawn with Compose inside an inflated view layout. onCreateView inflates
 * the layout, checks that the compose view and header view children exist and wraps them in
 * ComposeBinding, or throws naming the first child it could not find. onViewCreated depends on
 * that binding to set the Compose content. ContactUsContent owns two boolean flags, one for each
 * copy action. The email row and the template button set a flag after writing to the clipboard,
 * and DelayedFlagReset clears it 1400 ms later, so the copied state lasts only briefly.
 */
package tw.zallevia.voler.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.ui.ComposeContentRenderer
import app.ui.MailboxContentFunction
import ui.binding.ComposeBinding
import contact.ContactInfo
import kotlinx.coroutines.delay
import theme.ColorUtils
import tw.zallevia.voler.customViews.HeaderView

class ContactUsFragment : Fragment() {
    /**
     * Non-null only from a successful onCreateView until onDestroyView.
     */
    var binding: ComposeBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(2131492954, container, false)
        // Updated before each lookup so the exception names the first absent child; for example,
        // if the compose view is found but the header is not, it holds the second id.
        var missingId = 2131296597
        val composeView = ViewBindings.findChildViewById<ComposeView>(view, 2131296597)
        if (composeView != null) {
            missingId = 2131296598
            // The header view is only checked for presence; the binding does not keep it.
            if (ViewBindings.findChildViewById<HeaderView>(view, 2131296598) != null) {
                // The cast assumes the inflated root is a FrameLayout; any other root throws
                // ClassCastException.
                val root = view as FrameLayout
                binding = ComposeBinding(root, composeView)
                return root
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The !! relies on onCreateView having returned normally, which always sets binding.
        binding!!.composeView.setContent {
            ContactUsContent()
        }
    }

    @Composable
    fun ContactUsContent() {
        // remember keeps each flag across recompositions, but the flags start again as false when
        // the composition is recreated.
        val emailCopied = remember { mutableStateOf(false) }
        val linkCopied = remember { mutableStateOf(false) }

        // These run on every recomposition, but each effect restarts only when its flag's value
        // changes.
        DelayedFlagReset(emailCopied)
        DelayedFlagReset(linkCopied)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(ColorUtils.backgroundColor)
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, top = 30.dp, end = 20.dp, bottom = 30.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            EmailSection(emailCopied)

            InfoList()

            TemplateSection(linkCopied)
        }
    }

    @Composable
    fun InfoList() {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            InfoText("請來信提供以下資訊，我們會在四個工作天之內回覆您。")
            InfoText("建議主旨：【台灣雲端書庫】+ 問題簡述")
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Numbering counts from 1 by index, so items at index 0 and 1 show as "1. …" and
                // "2. …"; an empty list shows no numbered lines.
                ContactInfo.requiredItems.forEachIndexed { index, item ->
                    InfoText("${index + 1}. $item")
                }
            }
        }
    }

    @Composable
    fun InfoText(text: String) {
        Text(
            text = text,
            color = ColorUtils.textColor,
            fontSize = 16.sp,
            lineHeight = 22.sp,
        )
    }

    @Composable
    fun EmailSection(copied: MutableState<Boolean>) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = "客服信箱：", color = ColorUtils.textColor, fontSize = 16.sp)
            Text(
                text = "support@helpdesk.example",
                modifier = Modifier
                    .clickable {
                        // The address text and the button beside it copy the same text and set the
                        // same flag, so either tap starts the reset.
                        copyToClipboard("email", "support@helpdesk.example")
                        copied.value = true
                    },
                color = ColorUtils.primaryColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(modifier = Modifier.height(4.dp))
            TextButton(onClick = {
                copyToClipboard("email", "support@helpdesk.example")
                copied.value = true
            }) {
                // Receives the copied state object itself, not a snapshot of its value.
                MailboxContentFunction(copied, 0).invoke(currentComposer, 0)
            }
        }
    }

    @Composable
    fun TemplateSection(copied: MutableState<Boolean>) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                onClick = {
                    copyToClipboard(
                        "ContactFormTemplate",
                        ContactInfo.requiredItems
                            .mapIndexed { index, item -> "${index + 1}. $item" }
                            .joinToString(separator = "\n")
                    )
                    copied.value = true
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ColorUtils.primaryColor,
                    contentColor = Color.White,
                ),
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 12.dp),
            ) {
                ComposeContentRenderer(copied, 1)(this)
            }
            Text(
                text = "會自動填入第 1、2 項，貼到信件內文後再補上其餘項目即可。",
                color = ColorUtils.hintTextColor,
                fontSize = 13.sp,
            )
        }
    }

    fun copyToClipboard(label: String, text: String) {
        // If the service is not a ClipboardManager, nothing is copied, yet callers still set their
        // flag. requireContext throws if the fragment is not attached.
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    }

    // Clears the flag again shortly after it has been set.
    @Composable
    fun DelayedFlagReset(flag: MutableState<Boolean>) {
        val active = flag.value
        // Keyed on the value: when it turns true the effect waits 1400 ms and clears it. The
        // change back to false restarts the effect, which then does nothing. A second tap while
        // the flag is already true leaves the key unchanged, so the flag still clears 1400 ms
        // after the first tap.
        LaunchedEffect(active) {
            if (active) {
                delay(1400)
                flag.value = false
            }
        }
    }
}
