package app.binding

import android.content.Context
import androidx.compose.runtime.ProduceStateScope
import app.util4.loadCoverBitmap

/** The produceState block of the cover viewer: loads key's cover bitmap into the image state. */
class ContextLoadLambda(
    val context: Context,
    val key: String
) : suspend (ProduceStateScope<ImageState>) -> Unit {
    override suspend fun invoke(state: ProduceStateScope<ImageState>) {
        // Loading is published before the load starts, so readers see it while the bitmap is
        // fetched.
        state.value = ImageState.Loading
        // The state receives whatever the load returned.
        state.value = loadCoverBitmap(context, key) as ImageState
    }
}
