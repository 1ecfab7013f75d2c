package app.binding

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import app.collections.CallbackDispatcher
import app.newsbody.TaskLambda
import kotlinx.coroutines.Job

/**
 * The cover's full-screen image: fitted to the view, a tap zooms to 2.5× at the tapped
 * point and back (TaskLambda kinds 2 and 3 and its animation frames).
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun ZoomableImage(bitmap: Bitmap, modifier: Modifier) {
    val zoomState = remember(bitmap) { ZoomState(Size(bitmap.width.toFloat(), bitmap.height.toFloat())) }
    val viewSize = remember { mutableStateOf(IntSize.Zero) }
    val animJob = remember { mutableStateOf<Job?>(null) }
    val renderTrigger = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    // Read here so that each new frame recomposes the layer with the current state.
    renderTrigger.intValue
    Image(
        bitmap.asImageBitmap(),
        null,
        modifier
            .onSizeChanged(TaskLambda(zoomState, viewSize, animJob, renderTrigger, 2) as (IntSize) -> Unit)
            .pointerInput(zoomState) {
                detectTapGestures(onTap = TaskLambda(zoomState, scope, animJob, renderTrigger, 3) as (Offset) -> Unit)
            }
            .graphicsLayer(CallbackDispatcher(zoomState.animation, 18) as GraphicsLayerScope.() -> Unit),
        contentScale = ContentScale.Fit
    )
}
