package tw.zallevia.voler.fragments

import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import ui.binding.ComposeBinding
import app.ui.ActionSupportFragmentToWebViewFragment2
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView

/**
 * A screen that displays the "Support" tab with various support options.
 * 顯示各種協助選項的「支援」頁籤的畫面。
 */
class SupportFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists. onViewCreated depends on that.
     */
    private var binding: ComposeBinding? = null

    /**
     * Inflates the root layout for the SupportFragment.
     * 為 SupportFragment 填充根佈局。
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_compose, container, false)
        // Holds the ID currently being checked, so the exception below can name whichever required
        // view was absent.
        var missingId = R.id.support_compose_view
        val composeView = ViewBindings.findChildViewById<ComposeView>(root, missingId)
        if (composeView != null) {
            missingId = R.id.support_header_view
            // The header is only checked for presence. It is not kept in the binding.
            if (ViewBindings.findChildViewById<HeaderView>(root, missingId) != null) {
                // The layout's root must be a FrameLayout, or this cast throws ClassCastException.
                val layout = root as FrameLayout
                binding = ComposeBinding(layout, composeView)
                return layout
            }
        }
        // Reached when either lookup returns null. For example, a missing header reports the
        // resource name of support_header_view.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Cleans up the binding.
     * 清理綁定。
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference, because the fragment can outlive its destroyed view hierarchy.
        binding = null
    }

    /**
     * Sets up the Compose UI.
     * 設置 Compose UI。
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs after onCreateView returned, so binding is set here. The !! throws if it was not.
        binding!!.composeView.setContent {
            // Support section followed by the legal terms section.
            // 支援區塊，接著是法律條文區塊。
            Column {
                SupportScreen()
                TermsScreen()
            }
        }
    }

    /**
     * The screen that displays support-related information and actions.
     * 顯示支援相關資訊和操作的畫面。
     */
    @Composable
    fun SupportScreen() {
        SupportScaffold {
            Text(
                text = "服務支援",
                modifier = Modifier
                    .padding(horizontal = 20.dp, vertical = 10.dp)
            )
            Divider()
            // Contact e-mail for support requests.
            // 客服聯絡電子郵件。
            SupportItem(
                iconResId = R.drawable.ic_email_24px,
                text = "support@vendor.example",
                onClick = {},
            )
        }
    }

    /**
     * The screen that displays the legal terms section.
     * 顯示法律條文區塊的畫面。
     */
    @Composable
    fun TermsScreen() {
        // The 20dp top padding separates this section from the support card above.
        Column(
                modifier = Modifier
                        .padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 0.dp)
        ) {
            // Section heading.
            // 區塊標題。
            Text(
                text = "法律條文",
                style = MaterialTheme.typography.titleMedium
            )

            // Puts 10dp between the heading and the card.
            SupportScaffold(
                    modifier = Modifier.padding(top = 10.dp)
            ) {
                // Link to the privacy Policy page.
                // 連結至隱私權政策頁面。
                TextButton(
                        onClick = {
                            launchInScope("https://app.vendor.example/privacy.aspx", "隱私權政策")
                        },
                        content = {
                            Text(
                                    text = "隱私權政策",
                                    modifier = Modifier
                                            .padding(horizontal = 20.dp, vertical = 10.dp),
                                    style = TextStyle(fontSize = 16.sp)
                            )
                        },
                )
            }
        }
    }

    /**
     * A generic card container for the support-related screens.
     * 支援相關畫面的通用卡片容器。
     */
    @Composable
    fun SupportScaffold(
            modifier: Modifier = Modifier,
            content: @Composable () -> Unit,
    ) {
        Card(
                modifier = modifier,
                colors = CardDefaults.cardColors(containerColor = Color.White),
        ) {
            content()
        }
    }

    /**
     * A simple divider for separating content sections.
     * 用於分隔內容區塊的簡單分隔線。
     */
    @Composable
    fun Divider() {
        HorizontalDivider(modifier = Modifier.padding(vertical = 5.dp))
    }

    /**
     * A reusable composable for a support-related item with an icon and a button.
     * 一個可重複使用的 Composable，用於帶有圖示和按鈕的支援相關項目。
     */
    @Composable
    fun SupportItem(
            iconResId: Int,
            text: String,
            onClick: () -> Unit,
    ) {
        Row(
                modifier = Modifier
                        .height(40.dp),
                verticalAlignment = Alignment.CenterVertically
        ) {
            // Tints the icon with blend mode 5 (source-in).
            // 以混合模式 5（source-in）為圖示著色。
            val tint = Color.Gray
            // Both filter branches get the same tint and mode 5. Only the SDK level, 29 and above
            // versus below, decides which one is built.
            Image(
                    painter = painterResource(iconResId),
                    contentDescription = "",
                    modifier = Modifier.size(28.dp),
                    colorFilter = ColorFilter.tint(tint, BlendMode.SrcIn)
            )
            TextButton(
                    onClick = onClick,
                    content = {
                        Text(
                                text = text,
                        )
                    },
            )
        }
    }

    /**
     * Navigates to the web view screen for the given URL and title.
     * 導覽至顯示指定 URL 與標題的網頁畫面。
     */
    fun launchInScope(url: String, title: String) {
        // The title passed along matches the link's visible label.
        findNavController().navigate(ActionSupportFragmentToWebViewFragment2(url, title))
    }
}
