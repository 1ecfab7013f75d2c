/*
 * Collects the controller's presentation flow into an AnnouncementViewCollector built from the
 * same back callback, view holder, container and activity, suspending for as long as the flow
 * keeps emitting and the calling coroutine runs.
 */
package app.announcement

import android.view.ViewGroup
import app.controller.ChangeNotifier
import kotlin.jvm.internal.Ref
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView

internal class AnnouncementCollectSuspend(
    private val viewModel: AnnouncementController,
    private val backCallback: ChangeNotifier,
    private val viewHolder: Ref.ObjectRef<ComposeView?>,
    private val container: ViewGroup,
    private val activity: ComponentActivity,
) {
    suspend fun invokeSuspend() {
        viewModel.presentationFlow.collect(
            AnnouncementViewCollector(backCallback, viewHolder, container, activity, viewModel)
        )
    }
}
