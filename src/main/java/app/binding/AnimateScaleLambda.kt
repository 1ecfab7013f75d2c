package app.binding

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableIntState
import app.newsbody.TaskLambda
import kotlinx.coroutines.CoroutineScope

/** Animates the zoom from its current state to [target]; each frame is TaskLambda's zoom-animation kind. */
class AnimateScaleLambda(
    private val zoomState: ZoomState,
    private val target: AnimationState,
    private val renderTrigger: MutableIntState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val frame = TaskLambda(zoomState, zoomState.animation, target, renderTrigger, 4)
        Animatable(0f).animateTo(1f) { frame(this) }
    }
}
