/*
 * Packs five unrelated callbacks into one Function1, chosen by kind. Each branch casts the four
 * untyped slots to what it needs, so the caller must fill them to match the kind. Kind 1 finishes
 * a book download: it takes a Base64 key, rewrites the decrypted container.xml, stores the key,
 * updates the database and the status, then reports through the callback. Kinds 2, 3 and the
 * default branch share a ZoomState, a MutableState holding the running animation Job, and a
 * MutableIntState counter. They cancel or replace that job, write a new AnimationState and bump
 * the counter.
 */
package app.newsbody

import android.util.Base64
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.IntSize
import app.apikey.ErrorPresentation
import app.binding.AnimateScaleLambda
import app.binding.AnimationState
import app.binding.ZoomState
import app.collections.CallbackDispatcher
import app.sync.AppPaths
import app.init.CallbackFunction
import app.util4.matchesValidator
import app.sync.BookManager
import tw.zallevia.voler.cores.FileManager
import tw.zallevia.voler.cores.Security
import tw.zallevia.voler.cores.decodeHex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.BookStatus
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * 依 kind 執行不同的回呼：0 套用文字樣式、1 處理下載後的書籍金鑰、2 尺寸變更、
 * 3 點擊縮放、其他為縮放動畫的每一幀。
 */
class TaskLambda(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val kind: Int
) : Function1<Any?, Any?> {

    /**
     * The slots arrive as Any?, so every generic cast here is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?): Any? {
        // If a slot does not hold the type its branch expects, the cast throws ClassCastException.
        return when (this.kind) {
            // Whatever matchesValidator returns is returned from invoke. The "text" key goes into
            // the first map and the style keys into the second. bold, strike and sup all share the
            // validator in the second slot.
            0 -> {
                val onTapUrl = this.first as CallbackFunction
                matchesValidator(
                    input,
                    ObjectShape(
                        mapOf(
                            Pair<String, Any>("text", onTapUrl)
                        ) as Map<String, (Any?) -> Boolean>,
                        mapOf(
                            Pair<String, Any>("bold", this.second as CallbackFunction),
                            Pair<String, Any>("strike", this.second),
                            Pair<String, Any>("sup", this.second),
                            Pair<String, Any>("color", this.third as CallbackDispatcher),
                            Pair<String, Any>("size", CallbackDispatcher(arrayOf("small", "large"), 8)),
                            Pair<String, Any>("link", this.fourth as CallbackFunction)
                        ) as Map<String, (Any?) -> Boolean>
                    )
                )
            }
            1 -> {
                // A null input means there is no key. In both outcomes the file in the first slot
                // is deleted before anything else, and the result of delete() is ignored.
                val b64 = input as String?
                (this.first as File).delete()
                val onComplete = this.third as CallbackFunction
                val bm = this.second as BookManager
                // With a null key the book files are removed, the status returns to InCloud, and
                // onComplete receives false.
                if (b64 != null) {
                    val keyBytes = try {
                        // Base64.decode throws IllegalArgumentException on malformed input. That
                        // aborts with K-L101.
                        Base64.decode(b64, Base64.DEFAULT)
                    } catch (_: Exception) {
                        bm.abortDownload(
                            ErrorPresentation(
                                "K-L101",
                                "\u66f8\u7c4d\u8cc7\u6599\u9a57\u8b49\u5931\u6557\uff0c\u8acb\u91cd\u65b0\u4e0b\u8f09\u5f8c\u518d\u8a66\u3002"
                            ),
                            onComplete
                        )
                        // This returns from invoke itself, so no later step runs after an abort.
                        return Unit
                    }
                    // The path comes from the book directory in the fourth slot. If container.xml
                    // is missing, decryption is skipped and the key is still stored.
                    val containerFile = File("${this.fourth as File}/META-INF/container.xml")
                    if (containerFile.exists()) {
                        try {
                            // 以解出的金鑰解密 container.xml，並寫回原檔。
                            val keyResult = Security.decryptBookKey(bm.bookshelf.bookId, keyBytes)
                            // The decrypted book key is read as UTF-8 text and passed through
                            // decodeHex before it is used to decrypt the file.
                            val decryptedBytes = Security.decryptFile(
                                containerFile,
                                String(keyResult, Charsets.UTF_8).decodeHex()
                            )
                            val ctx = AppPaths.appContext
                            val containerPath = containerFile.path
                            val containerFilePath = File(containerPath)
                            // append=false truncates the file before the decrypted bytes are
                            // written. Closing through use closes the underlying stream too.
                            val fileOutputStream = FileOutputStream(containerFilePath, false)
                            val bufferedOutputStream = BufferedOutputStream(fileOutputStream)
                            bufferedOutputStream.use {
                                it.write(decryptedBytes)
                                it.flush()
                            }
                        } catch (_: Exception) {
                            // Any exception from decryption or the write aborts with K-L103. If
                            // the failure happens mid-write, container.xml may already be
                            // truncated.
                            bm.abortDownload(
                                ErrorPresentation(
                                    "K-L103",
                                    "\u66f8\u7c4d\u89e3\u5bc6\u5931\u6557\uff0c\u8acb\u91cd\u65b0\u4e0b\u8f09\u5f8c\u518d\u8a66\u3002"
                                ),
                                onComplete
                            )
                            return Unit
                        }
                    }
                    try {
                        val bookshelf = bm.bookshelf
                        // storeKey returns a pair. The second value is written to the database and
                        // the first is passed to FileManager.done.
                        val updatedItem = Security.storeKey(bookshelf.bookId, b64)
                        val newEpubKey = updatedItem.first
                        val resolvedKey = updatedItem.second
                        val appInstance = TaiwanCloudLibraryApplication.instance
                        // If the application instance is absent, nothing is persisted and the
                        // abort uses K-L102. An exception anywhere in this block gives the same
                        // result.
                        if (appInstance != null) {
                            val dbInstance = appInstance.mainDatabase
                            val bookshelfDao = dbInstance.bookshelfDao()
                            bookshelfDao.updateKey(resolvedKey, bookshelf.bookId)
                            val ctx2 = AppPaths.appContext
                            FileManager.done(bookshelf.bookId, newEpubKey)
                            // The order is: database, then files, then status, then callback.
                            // onComplete(true) runs only after everything else has succeeded.
                            // postValue hands the status to the main thread, so this step works
                            // from any thread.
                            bm.statusLiveData.postValue(BookStatus.Downloaded.code)
                            onComplete.invoke(true)
                        } else {
                            bm.abortDownload(
                                ErrorPresentation(
                                    "K-L102",
                                    "\u66f8\u7c4d\u5b89\u5168\u8cc7\u6599\u5132\u5b58\u5931\u6557\uff0c\u8acb\u91cd\u65b0\u4e0b\u8f09\u5f8c\u518d\u8a66\u3002"
                                ),
                                onComplete
                            )
                        }
                    } catch (_: Exception) {
                        bm.abortDownload(
                            ErrorPresentation(
                                "K-L102",
                                "\u66f8\u7c4d\u5b89\u5168\u8cc7\u6599\u5132\u5b58\u5931\u6557\uff0c\u8acb\u91cd\u65b0\u4e0b\u8f09\u5f8c\u518d\u8a66\u3002"
                            ),
                            onComplete
                        )
                    }
                } else {
                    bm.deleteBookFiles()
                    bm.statusLiveData.postValue(BookStatus.InCloud.code)
                    onComplete.invoke(false)
                }
                // All paths that do not return early yield Unit.
                Unit
            }
            // Handles a layout size change. The second slot holds the last size, the third holds
            // the running animation Job, and the fourth holds the redraw counter.
            2 -> {
                val newSize = input as IntSize?
                val sizeState = this.second as MutableState<IntSize>
                val prevSize = sizeState.value
                // When the size is unchanged nothing happens. The input must be non-null: a null
                // differs from any stored IntSize and reaches newSize!!, which would throw.
                if (newSize != prevSize) {
                    ((this.third as MutableState<*>).value as Job?)?.cancel(null)
                    sizeState.value = newSize!!
                    val composeSize = Size(newSize.width.toFloat(), newSize.height.toFloat())
                    val zoomState = this.first as ZoomState
                    if (composeSize != zoomState.size) {
                        var zoomPivot: Offset? = null
                        // Scales up to 1.01 count as unzoomed. For example, 1.005 is treated as
                        // unzoomed and resets to scale 1 at offset zero.
                        val isNotZoomed = if (zoomState.animation.scale <= 1.01f) 1 else 0
                        // The content point under the viewport center is taken before the size is
                        // replaced, so it is measured in the old geometry. A zero old size means
                        // there is no geometry to measure yet.
                        if (isNotZoomed == 0 && zoomState.size != Size.Zero) {
                            val normalized = zoomState.toContentOffset(zoomState.viewportCenter())
                            zoomPivot = normalized
                        }
                        zoomState.size = composeSize
                        if (zoomPivot != null) {
                            // The current scale is kept and the state is rebuilt around the same
                            // content point for the new size.
                            zoomState.animation = zoomState.stateAt(zoomState.animation.scale, zoomPivot)
                        } else {
                            zoomState.animation = AnimationState(1.0f, Offset.Zero)
                        }
                    }
                    val renderTrigger = this.fourth as MutableIntState
                    // The counter is bumped on every real size change, even when zoomState.size
                    // already matched.
                    renderTrigger.intValue = renderTrigger.intValue + 1
                }
                Unit
            }
            // A tap toggles the zoom. From the base scale it zooms to 2.5 around the tapped
            // content point; from any larger scale it returns to scale 1 at offset zero.
            3 -> {
                val tapOffset = input as Offset
                val zoomState = this.first as ZoomState
                val scope = this.second as CoroutineScope
                val animJob = this.third as MutableState<Job?>
                val renderTrigger = this.fourth as MutableIntState
                val isAtBase = if (zoomState.animation.scale <= 1.01f) 1 else 0
                if (isAtBase != 0) {
                    val normalized = zoomState.toContentOffset(tapOffset)
                    val targetAnimState = zoomState.stateAt(2.5f, normalized)
                    // The previous job is cancelled before the replacement starts. Storing the new
                    // job lets the next tap or a size change cancel it.
                    animJob.value?.cancel(null)
                    animJob.value = scope.launch(
                        block = AnimateScaleLambda(zoomState, targetAnimState, renderTrigger)
                    )
                } else {
                    val resetState = AnimationState(1.0f, Offset.Zero)
                    animJob.value?.cancel(null)
                    animJob.value = scope.launch(
                        block = AnimateScaleLambda(zoomState, resetState, renderTrigger)
                    )
                }
                Unit
            }
            else -> {
                // This is one animation frame. The Animatable's value is the interpolation
                // fraction: 0 gives fromState and 1 gives toState. For example, from scale 1 to
                // 2.5 with fraction 0.4, the scale is 1 + 1.5 × 0.4 = 1.6.
                val fraction = ((input as Animatable<*, *>).value as Number).toFloat()
                val fromState = this.second as AnimationState
                val toState = this.third as AnimationState
                val zoomState = this.first as ZoomState
                val interpScale = fromState.scale + (toState.scale - fromState.scale) * fraction
                val interpOffset = Offset(
                    fromState.pivot.x + (toState.pivot.x - fromState.pivot.x) * fraction,
                    fromState.pivot.y + (toState.pivot.y - fromState.pivot.y) * fraction
                )
                val viewRect = zoomState.contentSize()
                // The pan limit is half the overflow of the scaled content past the viewport. With
                // a content width of 1000 at scale 1.6 in a 1000-wide viewport, the limit is (1600
                // − 1000) / 2 = 300, so x is kept within −300..300.
                val viewWidth = (viewRect.width * interpScale - zoomState.size.width) / 2f
                // If the scaled content is no larger than the viewport, the limit is 0 and the
                // offset is pinned to center.
                val clampedMaxX = Math.max(0f, viewWidth)
                val viewHeight = (viewRect.height * interpScale - zoomState.size.height) / 2f
                val clampedMaxY = Math.max(0f, viewHeight)
                val clampedOffset = Offset(
                    interpOffset.x.coerceIn(-clampedMaxX, clampedMaxX),
                    interpOffset.y.coerceIn(-clampedMaxY, clampedMaxY)
                )
                // The frame's state is written first, and then the counter is bumped so readers
                // pick up the change.
                zoomState.animation = AnimationState(interpScale, clampedOffset)
                val renderTrigger = this.fourth as MutableIntState
                renderTrigger.intValue = renderTrigger.intValue + 1
                Unit
            }
        }
    }
}
