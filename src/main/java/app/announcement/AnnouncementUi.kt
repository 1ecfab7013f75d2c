/*
 * Shows announcements as a modal overlay on top of an activity's content. attachToActivity
 * registers a back callback, starts collecting the controller's presentation flow into overlay
 * views, and starts a repository fetch unless one is already loaded or loading. AnnouncementDialog
 * draws a dimmed full-screen backdrop whose tap dismisses, and passes the inner content to
 * SettingsComposeLambda kind 0. AnnouncementCard stacks the icon and titles from AnnouncementText,
 * a height-capped scrollable body with a hand-drawn scrollbar, an optional link, an optional
 * confirmation checkbox and a confirm button. For Acknowledge announcements the button stays
 * disabled until the body has been scrolled to its end and, when a confirmation text exists, the
 * box is ticked.
 */
package app.announcement

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import app.controller.ChangeNotifier
import app.sync.AnnouncementRepository
import app.theme.LinkColor
import app.theme.TextPrimary
import app.theme.TextSecondary
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * 公告 UI
 */
object AnnouncementUi {
    
    fun attachToActivity(activity: ComponentActivity) {
        // The overlay host is the first child of the activity's content frame; if that child is
        // missing or not a ViewGroup, the method returns before registering the back callback,
        // starting collection or fetching anything.
        val decorView = activity.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as? ViewGroup 
            ?: return
        
        val vm = AnnouncementController.instance
        
        val viewHolder = Ref.ObjectRef<ComposeView?>()
        
        val backCallback = ChangeNotifier(3, vm, false)
        // Passing the activity as lifecycle owner ties the callback to the activity's lifecycle;
        // the collector later enables it only while a presentation is showing.
        activity.onBackPressedDispatcher.addCallback(activity, backCallback)
        
        // Collection runs in lifecycleScope, so it is cancelled with the activity, while the
        // current overlay view stays referenced through viewHolder between emissions.
        activity.lifecycleScope.launch {
            AnnouncementCollectSuspend(vm, backCallback, viewHolder, decorView, activity).invokeSuspend()
        }
        
        // Start loading the announcements only once
        if (!AnnouncementController.instance.loaded && !AnnouncementController.instance.loading) {
            // loading is set before the fetch starts, so another attachToActivity call made while
            // the fetch is still running skips this block instead of starting a second one.
            AnnouncementController.instance.loading = true
            AnnouncementRepository.prepare()
            AnnouncementRepository.fetch { }
        }
    }

    @Composable
    fun AnnouncementText(
        presentation: Presentation
    ) {
        // Info level picks one icon with the primary colour tint; every other level gets the other
        // icon tinted with highlightColor.
        val isInfo = presentation.announcement.level == AnnouncementLevel.Info
        
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                painter = painterResource(if (isInfo) 2131165451 else 2131165403),
                contentDescription = null,
                modifier = Modifier.padding(bottom = 6.dp).size(36.dp),
                tint = if (isInfo) colorResource(2131034895) else highlightColor
            )
            Text(
                presentation.announcement.title,
                color = TextPrimary,
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            
            // An empty subtitle leaves the Text out of the Column entirely, so spacedBy adds no
            // extra gap for it.
            if (presentation.subtitle.isNotEmpty()) {
                Text(
                    presentation.subtitle,
                    color = TextSecondary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }

    @Composable
    fun AnnouncementCard(
        presentation: Presentation,
        maxContentHeight: Dp,
        onConfirm: () -> Unit,
        modifier: Modifier
    ) {
        val announcement = presentation.announcement
        val context = LocalContext.current
        val primaryColor = colorResource(2131034895)
        val scrollState = rememberScrollState()
        // Both flags are remembered per composition of this card, so they start false again
        // whenever a new overlay composes a fresh card.
        val scrolledToEnd = remember { mutableStateOf(false) }
        val confirmChecked = remember { mutableStateOf(false) }
        
        // scrolledToEnd latches: it becomes true the first time the scroll position reaches
        // maxValue and is never set back. Content that fits without scrolling has maxValue 0, so 0
        // >= 0 sets it immediately.
        LaunchedEffect(scrollState) {
            snapshotFlow { scrollState.value >= scrollState.maxValue }.collect { atEnd ->
                if (atEnd) scrolledToEnd.value = true
            }
        }
        
        val scrolled = scrolledToEnd.value
        val checked = confirmChecked.value
        val confirmationText = announcement.confirmationText
        // Acknowledge announcements must be read to the end (and ticked, if asked) before confirming
        val canConfirm = announcement.level != AnnouncementLevel.Acknowledge ||
            scrolled && (confirmationText == null || checked)
        
        // The empty click handler without indication swallows taps on the card, so they never
        // reach the backdrop's onDismiss in AnnouncementDialog.
        Column(
            modifier
                .widthIn(max = 500.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
                .padding(20.dp)
        ) {
            AnnouncementText(presentation)
            Spacer(Modifier.height(16.dp))
            
            val scrollbarWidth = with(LocalDensity.current) { 3.dp.toPx() }
            val scrollbarColor = TextSecondary.copy(alpha = 0.5f)
            // The draw lambda is remembered per scrollState and bar width, so the modifier keeps
            // the same instance across recompositions; scrollState is read inside the draw phase.
            val drawScrollbar: ContentDrawScope.() -> Unit = remember(scrollState, scrollbarWidth) {
                {
                    drawContent()
                    // The bar is drawn only when there is something to scroll. Its height is the
                    // visible share of the whole content, and its top moves linearly across the
                    // free track. Example: visible 300px and maxValue 600 give total 900 and a
                    // 100px bar; at value 300 the top is 300*200/600 = 100, and at 600 it is 200,
                    // so the bar ends at the bottom edge.
                    if (scrollState.maxValue > 0) {
                        val visible = size.height
                        val total = visible + scrollState.maxValue
                        val barHeight = visible * visible / total
                        val barTop = scrollState.value * (visible - barHeight) / scrollState.maxValue
                        drawRect(
                            scrollbarColor,
                            topLeft = Offset(size.width - scrollbarWidth, barTop),
                            size = Size(scrollbarWidth, barHeight)
                        )
                    }
                }
            }
            
            // drawWithContent sits before verticalScroll, so its size is the viewport height
            // capped by maxContentHeight, not the full text height, and the bar stays in place
            // while the text scrolls beneath it.
            Box(
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = maxContentHeight)
                    .drawWithContent(drawScrollbar)
                    .verticalScroll(scrollState)
            ) {
                // The end padding keeps the text clear of the 3dp scrollbar drawn along the right
                // edge.
                Text(
                    announcement.content,
                    Modifier.fillMaxWidth().padding(end = 8.dp),
                    color = TextPrimary,
                    fontSize = 16.sp,
                    lineHeight = 22.sp
                )
            }
            
            val link = announcement.link
            if (link != null) {
                // The link is opened with an ACTION_VIEW intent whose stored string is parsed as a
                // Uri, started from the composition's context.
                Text(
                    "\u76f8\u95dc\u9023\u7d50",
                    Modifier
                        .padding(top = 12.dp)
                        .clickable { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }
                        .padding(vertical = 4.dp),
                    color = LinkColor,
                    fontSize = 16.sp,
                    textDecoration = TextDecoration.Underline
                )
            }
            
            if (confirmationText != null) {
                // A tap anywhere on the row toggles the box, just as the Checkbox does; both write
                // the same confirmChecked state, which canConfirm reads on the next recomposition.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp)
                        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                            confirmChecked.value = !confirmChecked.value
                        },
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Checkbox(
                        checked = confirmChecked.value,
                        onCheckedChange = { confirmChecked.value = it },
                        colors = CheckboxDefaults.colors(checkedColor = primaryColor)
                    )
                    Text(
                        confirmationText,
                        Modifier.padding(top = 12.dp),
                        color = TextPrimary,
                        fontSize = 16.sp
                    )
                }
            }
            
            // enabled and the onClick guard both depend on canConfirm, so onConfirm runs only
            // while the Acknowledge conditions hold; the disabled colours show white text on grey.
            Button(
                onClick = { if (canConfirm) onConfirm() },
                modifier = Modifier.fillMaxWidth().padding(top = 20.dp).height(50.dp),
                enabled = canConfirm,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = primaryColor,
                    contentColor = Color.White,
                    disabledContainerColor = Color(0xFFD1D1D6),
                    disabledContentColor = Color.White
                )
            ) {
                // The button label comes from ComposeContentLambda kind 0 for this presentation,
                // invoked directly with the current composer inside the button's RowScope.
                ComposeContentLambda(presentation, 0).invoke(this, currentComposer, 0)
            }
        }
    }

    /** AnnouncementCard with the content height as a number of dp, for SettingsComposeLambda kind 0. */
    @Composable
    fun AnnouncementCard(presentation: Presentation, maxContentHeightDp: Float, onConfirm: () -> Unit, modifier: Modifier) {
        AnnouncementCard(presentation, maxContentHeightDp.dp, onConfirm, modifier)
    }

    @Composable
    fun AnnouncementDialog(
        presentation: Presentation,
        onConfirm: () -> Unit,
        onDismiss: () -> Unit
    ) {
        // The backdrop fills the container at 40% black, and any tap that reaches it calls
        // onDismiss; BoxWithConstraints exposes the available size to the content lambda through
        // its scope.
        BoxWithConstraints(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.4f))
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onDismiss),
            contentAlignment = Alignment.Center
        ) {
            SettingsComposeLambda(0, presentation, onConfirm).invoke(this, currentComposer, 0)
        }
    }
    
    /**
     * Icon tint for every level other than Info.
     */
    val highlightColor = Color(0xFFFF9500)
}
