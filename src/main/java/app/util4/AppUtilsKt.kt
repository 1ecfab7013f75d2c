/*
 * Gathers top-level helpers and Compose screens: a checker and a parser that turn loosely typed
 * JSON maps into typed news-body blocks, small theme, text, file and number utilities, and the
 * repair-flow and cover-viewer UI. The repair screens follow one path: ShowFlowState collects the
 * view model's state flow and hands each state to ShowRepairConfirmation, ShowRepairProgress,
 * ShowResultPanel, ShowRepairResult or ShowRepairFailure. All of these except the progress view
 * lay out through RepairScaffold. Each composable drives the raw Composer: it opens a restart
 * group, folds change marks for its parameters into a dirty int, skips when every mark says
 * unchanged, and registers a lambda that calls it again with the same arguments. Every start of a
 * group or node must be closed by its matching end, in the same order.
 */
@file:JvmName("AppUtilsKt")

package app.util4

import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.widget.EditText
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.Reader
import java.io.StringWriter
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.Base64
import kotlin.math.abs
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import app.navigation.NavigationHelper
import app.newsbody.ButtonBlock
import app.newsbody.ContentBlock
import app.newsbody.HeadingBlock
import app.newsbody.ListKind
import app.newsbody.ListItemParagraph
import app.newsbody.NativeDocument
import app.newsbody.NewsBodyRun
import app.newsbody.ObjectShape
import app.newsbody.ParagraphBlock
import app.newsbody.PlainParagraph
import app.newsbody.SubheadingBlock
import app.newsbody.TextSize
import app.newsbody.BodyParagraph
import android.graphics.Bitmap
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.binding.AppColors
import app.binding.BindingCallback
import app.binding.BitmapReady
import app.binding.ContextLoadLambda
import app.binding.ImageState
import app.book.AwaitingDecision
import app.book.CaptchaEventNone
import app.book.Confirming
import app.book.Finished
import app.book.Rejected
import app.book.RepairCheckViewModel
import app.compose.ComposerCalls
import app.actions.StateLambda
import app.repair.FetchMode
import app.repair.RepairCompletionReport
import app.repair.RepairConfirmation
import app.repair.RepairUploadDecision
import app.sync.InvokeDispatcher
import app.ui.ComposeLambda
import app.ui.CompletionButtonsContent
import app.ui.LabeledButtonContent
import app.ui.RepairCardContent
import app.ui.RepairComposableLambda
import app.announcement.ComposeContentLambda
import app.announcement.SettingsComposeLambda
import app.ui.RepairContent
import app.ui.ViewModelActionLambda
import app.ui.ConditionalContentLambda
import app.ui.FragmentLambda
import app.ui.ListRecomposeLambda
import app.ui.ParamRecomposeLambda
import app.ui.RecomposeLambda
import app.ui.levelColor
import app.ui.levelIcon
import coil3.BitmapImage
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import coil3.size.Size
import tw.zallevia.voler.R

@Volatile
@JvmField
var enabled: Boolean = false

/** Monotonic time of the last update prompt that UpdateRequiredInterceptor let through (its 5 s throttle). */
@Volatile
@JvmField
var lastUpdateMillis: Long = 0L

/**
 * Tag placed in front of every string that encodeCiphertext returns, so the encoded form can be
 * told apart before decoding.
 */
private const val PREFIX = "kc1:"

/**
 * Length in bytes that encodeCiphertext requires for the IV. A reader of the encoded form splits
 * off this many leading bytes after Base64 decoding.
 */
private const val IV_LENGTH = 12

/**
 * Zero passes; only values below zero throw. For example, requireNonNegative(-1, "count") throws
 * IllegalArgumentException with the message "count cannot be negative but was: -1".
 */
fun requireNonNegative(value: Int, name: String) {
    if (value < 0) {
        // The builder is sized to the name plus 40 chars, which fits the fixed text and most
        // numbers without growing.
        val message = StringBuilder(name.length + 40)
            .append(name)
            .append(" cannot be negative but was: ")
            .append(value)
            .toString()
        throw IllegalArgumentException(message)
    }
}

/**
 * Output is PREFIX followed by standard Base64 of the IV bytes then the ciphertext bytes, with no
 * separator. For example, a 12-byte IV plus 20 bytes of ciphertext gives 32 bytes, which become 44
 * Base64 chars and a 48-char result with the prefix.
 */
fun encodeCiphertext(iv: ByteArray, ciphertext: ByteArray): String {
    // The fixed length is what lets a reader split the IV off without storing its size; any other
    // size throws IllegalArgumentException.
    require(iv.size == IV_LENGTH) { "unexpected IV length ${iv.size}" }

    val combined = iv + ciphertext
    return PREFIX + Base64.getEncoder().encodeToString(combined)
}

fun hasInputType(text: EditText): Boolean {
    // An input type of 0 is InputType.TYPE_NULL, so this is false only for fields with no input
    // type set.
    return text.inputType != 0
}

fun isPunctuation(codePoint: Int): Boolean {
    // Character.getType returns a general-category constant.
    val type = Character.getType(codePoint)
    // The seven codes are the Unicode punctuation categories: 20 dash, 21 start, 22 end, 23
    // connector, 24 other, 29 initial quote and 30 final quote. Symbols, letters and spaces fall
    // outside them and give false.
    return type == 23 || type == 20 || type == 22 || type == 30 || type == 29 || type == 24 || type == 21
}


/**
 * A value matches only if it is a Map, every key in validator.required is present and passes its
 * check, and every other key except "hints" appears in validator.optional and passes. For example,
 * with required {id} and optional {tag}, the map {id, hints, x} fails because of x. With both sets
 * empty, only an empty map, or one holding just "hints", matches.
 */
fun matchesValidator(value: Any?, validator: ObjectShape): Boolean {
    val map = value as? Map<*, *> ?: return false

    val required: Map<*, *> = validator.required

    for ((field, typeCheck) in required) {
        // A key that is present with a null value still counts as present, and its check receives
        // null. The checks are cast to functions whose result must be a Boolean; any other result
        // throws ClassCastException.
        if (map.containsKey(field) && (typeCheck as (Any?) -> Any?).invoke(map[field]) as Boolean) {
            continue
        }
        return false
    }

    for ((field, fieldValue) in map) {
        // "hints" is exempt, so it is allowed even when it is absent from both required and
        // optional.
        if (field != "hints" && !required.containsKey(field)) {
            val typeCheck = validator.optional[field] as ((Any?) -> Any?)?
            if (typeCheck == null || !(typeCheck.invoke(fieldValue) as Boolean)) {
                return false
            }
        }
    }

    return true
}

/**
 * Returns the receiver unchanged, without trimming, when it is a String with at least one
 * non-whitespace char. For example, "  a " stays "  a ", while "   ", "" and non-String values all
 * give null.
 */
val Any?.nonBlankString: String?
    get() {
        val s = this as? String ?: return null
        if (s.trim().length == 0) {
            return null
        }
        return s
    }

/**
 * Returns null unless the body is a map whose "version" is numerically 1 and whose "blocks" is a
 * list. Blocks that are malformed or of unknown type are dropped silently rather than failing the
 * whole document, and the result is null if no block survives.
 */
fun parseRichContent(palette: Set<String>, body: Any?): NativeDocument? {
    val json = body as? Map<*, *> ?: return null

    val version = json["version"]

    // Any Number type equal to 1.0 is accepted, so 1, 1L and 1.0 all pass; the string "1" does
    // not.
    if (version !is Number || version.toDouble() != 1.0) {
        return null
    }

    val blocksJson = json["blocks"] as? List<*> ?: return null

    val blocks = ArrayList<ContentBlock>()

    // Runs missing text or with empty text are dropped. Whitespace-only text is kept, because only
    // isNullOrEmpty is checked here.
    fun parseRuns(runsJson: List<*>): List<NewsBodyRun> {
        return runsJson.mapNotNull { runItem ->
            val run = runItem as? Map<*, *> ?: return@mapNotNull null

            val text = run["text"] as? String

            if (text.isNullOrEmpty()) {
                return@mapNotNull null
            }

            // Flags count only when the value is exactly Boolean true; the string "true" or the
            // number 1 leave them off.
            val sup = run["sup"] == true

            // A color outside the palette is dropped, but the run is still kept with no color. The
            // same holds for a link that fails NavigationHelper.isValid.
            val color = (run["color"] as? String)?.takeIf { it in palette }

            val link = (run["link"] as? String)?.takeIf { NavigationHelper.isValid(it) }

            val bold = run["bold"] == true

            val strike = run["strike"] == true

            // Superscript runs always use the normal size and ignore "size". Any size other than
            // "small" or "large", including a missing one, also gives NORMAL.
            val size =
                if (sup) {
                    TextSize.NORMAL
                } else {
                    when (run["size"]) {
                        "small" -> TextSize.SMALL
                        "large" -> TextSize.LARGE
                        else -> TextSize.NORMAL
                    }
                }

            NewsBodyRun(text, bold, strike, sup, color, size, link)
        }
    }

    for (blockJson in blocksJson) {
        // Entries that are not maps are skipped, so one bad entry does not stop the rest.
        val block = blockJson as? Map<*, *> ?: continue

        val parsed: ContentBlock? =
            when (block["type"]) {
                "heading" -> block["text"].nonBlankString?.let { HeadingBlock(it) }

                "subheading" -> block["text"].nonBlankString?.let { SubheadingBlock(it) }

                "button" -> {
                    // Unlike a run, where a bad link only drops the link, a button with blank text
                    // or a missing or invalid url drops the whole block.
                    val text = block["text"].nonBlankString
                    val url = block["url"] as? String
                    if (text != null && url != null && NavigationHelper.isValid(url)) {
                        ButtonBlock(text, url)
                    } else {
                        null
                    }
                }

                "text" -> {
                    val content = block["content"] as? List<*>
                    if (content == null) {
                        null
                    } else {
                        val paragraphs = content.mapNotNull { item ->
                            val paragraphJson = item as? Map<*, *> ?: return@mapNotNull null

                            // A paragraph whose runs are all dropped is itself dropped, and a text
                            // block left with no paragraphs becomes null below.
                            val runsJson = paragraphJson["runs"] as? List<*> ?: return@mapNotNull null

                            val runs = parseRuns(runsJson)

                            if (runs.isEmpty()) {
                                return@mapNotNull null
                            }

                            val type = paragraphJson["type"]

                            val paragraph: BodyParagraph =
                                if (type == "listItem") {
                                    ListItemParagraph(
                                        if (paragraphJson["list"] == "ordered") ListKind.ORDERED else ListKind.BULLET,
                                        runs
                                    )
                                } else {
                                    // Every type other than "listItem" becomes a plain paragraph,
                                    // including unknown or missing types. Centering applies only
                                    // when type is exactly "paragraph" and "align" is "center".
                                    PlainParagraph(runs, type == "paragraph" && paragraphJson["align"] == "center")
                                }

                            paragraph
                        }

                        if (paragraphs.isNotEmpty()) ParagraphBlock(paragraphs) else null
                    }
                }

                else -> null
            }

        if (parsed != null) {
            blocks.add(parsed)
        }
    }

    return if (blocks.isNotEmpty()) {
        NativeDocument(blocks)
    } else {
        null
    }
}


/**
 * Wraps the items in a CardContainer whose content is built from title, items and color. The
 * registered scope calls this again with the same four values.
 */
fun RichTextBlock(
    title: String,
    items: List<*>,
    color: Long,
    composer: Composer,
    changed: Int,
) {
    composer.startRestartGroup(199603381)
    // items carries its change mark in the second three-bit slot (32 when it changed, 16 when it
    // did not). color is compared in the third slot only when the caller left that slot empty.
    val dirty = (if (composer.changedInstance(items)) 32 else 16) or changed
    val dirtyWithColor =
        if ((changed and 0x180) == 0) dirty or (if (composer.changed(color)) 256 else 128) else dirty
    // 0x93 masks bit 0 and the low bit of the first three slots. The result equals 146 (2+16+128)
    // only when each of those slots reads unchanged and no forced recompose is flagged, and only
    // then is the body skipped.
    if ((dirtyWithColor and 0x93) == 146 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        CardContainer(composableLambda(composer, -396782193, true, RepairComposableLambda(title, items, color)), composer, 6)
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.updateScope(ListRecomposeLambda(title, items, color, changed) as (Composer, Int) -> Unit)
    }
}


/**
 * Shows the confirmation step: the state's title, its content, and an actions row built from
 * onDetailed and onRepair. It is laid out through RepairScaffold.
 */
fun ShowRepairConfirmation(
    state: RepairConfirmation,
    onDetailed: Function0<Unit>,
    onRepair: Function0<Unit>,
    composer: Composer,
    changed: Int,
) {
    composer.startRestartGroup(899158769)
    val dirty = (if (composer.changedInstance(state)) 4 else 2) or changed or
        (if (composer.changedInstance(onDetailed)) 32 else 16) or
        (if (composer.changedInstance(onRepair)) 256 else 128)
    if ((dirty and 0x93) == 146 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        // The changed value 432 sets both bits in the second and third slots, marking the two
        // lambdas as static so RepairScaffold does not compare them. The title's slot stays empty,
        // so RepairScaffold still compares the title itself.
        RepairScaffold(
            state.title,
            composableLambda(composer, 1219134935, true, RepairContent(state, 1)),
            composableLambda(composer, -1568250722, true, SettingsComposeLambda(onDetailed, onRepair)),
            composer,
            432
        )
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.updateScope(InvokeDispatcher(state, onDetailed, onRepair, changed, 5) as (Composer, Int) -> Unit)
    }
}


/**
 * Full-screen black overlay for one image URL. While the load is running it shows a white progress
 * indicator, on failure an icon with text, and on success a zoomable image, with CloseButton drawn
 * on top in every case.
 */
fun CoverImageViewer(url: String, onClose: Function0<Unit>, composer: Composer, changed: Int) {
    composer.startRestartGroup(658048496)
    val dirty = changed or (if (composer.changed(url)) 4 else 2) or (if (composer.changedInstance(onClose)) 32 else 16)
    if ((dirty and 0x13) == 18 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        val context = ComposerCalls.consume(composer, LocalContext) as Context
        val loading = ImageState.Loading
        composer.startReplaceGroup(-276699832)
        // (dirty and 0xe) == 4 means the url slot reads changed. The loader is rebuilt when that
        // holds or when the Context instance differs, and is otherwise reused from the remembered
        // slot.
        val invalid = ((dirty and 0xe) == 4) or composer.changedInstance(context)
        var loaderCache = composer.rememberedValue()
        val empty = Composer.Empty
        if (invalid || loaderCache == empty) {
            loaderCache = ContextLoadLambda(context, url)
            composer.updateRememberedValue(loaderCache)
        }
        val loader = loaderCache as Function2<*, *, *>
        composer.endReplaceGroup()
        // produceState starts at Loading and is keyed on url, context and loader, so a new URL
        // starts a fresh load. Shifting dirty left by 3 moves url's mark into the second slot,
        // which is where produceState takes its key.
        val imageState = ComposerCalls.produceState(loading, url, context, loader, composer, ((dirty shl 3) and 0x70) or 6)
        val baseModifier = Modifier
        val fillMaxSize = Modifier.fillMaxSize()
        val background = fillMaxSize.background(Color.Black, RectangleShape)
        val unit = Unit
        composer.startReplaceGroup(-276693063)
        var gestureCache = composer.rememberedValue()
        // This cache has no key, so the tap handler is created once and then kept. pointerInput is
        // keyed on Unit, so the handler is never restarted by recomposition.
        if (gestureCache == empty) {
            gestureCache = swallowTaps()
            composer.updateRememberedValue(gestureCache)
        }
        val gesture = gestureCache as PointerInputEventHandler
        composer.endReplaceGroup()
        val pointerModifier = background.pointerInput(unit, gesture)
        val boxPolicy = ComposerCalls.boxPolicy(Alignment.Center, false)
        ComposerCalls.startNode(composer, boxPolicy, pointerModifier)
        // Each state branch runs in its own replace group, so switching between states discards
        // what the previous branch composed.
        val state = imageState.value as ImageState
        if (state == loading) {
            composer.startReplaceGroup(-1135302546)
            ComposerCalls.progress(Color.White.value.toLong(), composer, 0)
            composer.endReplaceGroup()
        } else if (state == ImageState.Failed) {
            composer.startReplaceGroup(-834554314)
            val centerHorizontally = Alignment.CenterHorizontally
            val columnPolicy = ComposerCalls.columnPolicy(Arrangement.spacedBy(12.dp), centerHorizontally, composer, 54)
            ComposerCalls.startNode(composer, columnPolicy, baseModifier)
            val icon = ComposerCalls.painter(2131165431, composer)
            val white = Color.White
            val iconTint = white.copy(alpha = 0.7f)
            ComposerCalls.icon(icon, null, baseModifier.size(40.dp), iconTint.value.toLong(), composer, 0)
            ComposerCalls.text(
                "\u5716\u7247\u7121\u6cd5\u8f09\u5165", null, white.copy(alpha = 0.75f).value.toLong(), 15f, null, false,
                composer, 0
            )
            composer.endNode()
            composer.endReplaceGroup()
        } else {
            // Only BitmapReady should remain at this point. Any other ImageState value closes an
            // empty group, to keep the group stack balanced, and then throws.
            if (state !is BitmapReady) {
                composer.startReplaceGroup(-1135303755)
                composer.endReplaceGroup()
                throw NoWhenBranchMatchedException()
            }
            composer.startReplaceGroup(-1135286337)
            ComposerCalls.zoomableImage(state.bitmap, fillMaxSize, 2.5f, composer, 432)
            composer.endReplaceGroup()
        }
        // CloseButton is emitted after the image content inside the same box, so it is drawn above
        // it. The 0x70 mask forwards onClose's mark from the second slot.
        CloseButton(onClose, composer, 6 or (dirty and 0x70))
        composer.endNode()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        // Bit 0 is set on the stored changed value, so the rerun does not skip this function.
        scope.updateScope { c, _ -> CoverImageViewer(url, onClose, c, ComposerCalls.updateChangedFlags(changed or 1)) }
    }
}

/** A pointer block that takes the taps so that they do not reach the screen under the overlay. */
private fun swallowTaps() = PointerInputEventHandler { detectTapGestures {} }


/**
 * Copies the whole reader into a String in chunks of 8192 chars until read returns -1. An empty
 * reader gives "". The reader is not closed here; the caller owns it.
 */
@Throws(IOException::class)
fun readText(reader: Reader): String {
    val writer = StringWriter()
    val buffer = CharArray(8192)
    var read = reader.read(buffer)
    while (read >= 0) {
        writer.write(buffer, 0, read)
        read = reader.read(buffer)
    }
    return writer.toString()
}

/**
 * Shows the unfinished-upload panel with an actions row built from onRetryAll and a remembered
 * dialogVisible flag. While that flag is true, an alert dialog is also composed whose confirm
 * content uses onRetry.
 */
fun ShowResultPanel(
    result: RepairUploadDecision,
    onRetryAll: Function0<Unit>,
    onRetry: Function0<Unit>,
    composer: Composer,
    changed: Int,
) {
    composer.startRestartGroup(1718969971)
    val dirty = changed or (if (composer.changedInstance(result)) 4 else 2) or
        (if (composer.changedInstance(onRetryAll)) 32 else 16) or
        (if (composer.changedInstance(onRetry)) 256 else 128)
    if ((dirty and 0x93) == 146 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        composer.startReplaceGroup(1439614922)
        var dialogCache = composer.rememberedValue()
        val empty = Composer.Empty
        if (dialogCache == empty) {
            // The flag starts false and lives in the remembered slot, so it survives
            // recomposition. It is shared with the actions row, the dialog buttons and onDismiss.
            dialogCache = mutableStateOf(false, structuralEqualityPolicy())
            composer.updateRememberedValue(dialogCache)
        }
        val dialogVisible = dialogCache as MutableState<Boolean>
        composer.endReplaceGroup()
        // The same ABNORMAL level color is passed to both the actions row and the dialog's confirm
        // content, so they match.
        val color = levelColor(FetchMode.ABNORMAL)
        RepairScaffold(
            "\u6709\u8cc7\u6599\u5c1a\u672a\u4e0a\u50b3",
            composableLambda(composer, 2038946137, true, ComposeContentLambda(result, 3)),
            composableLambda(composer, -748439520, true, RepairComposableLambda(color, onRetryAll, dialogVisible)),
            composer,
            432
        )
        // The dialog exists in the composition only while the flag is true. Setting it false
        // removes the dialog on the next recomposition.
        if (dialogVisible.value) {
            val containerColor = AppColors.cardBackground
            val textColor = AppColors.textPrimary
            composer.startReplaceGroup(1439637766)
            var dismissCache = composer.rememberedValue()
            // onDismiss is remembered with no key and built only once. That is enough because
            // dialogVisible itself is the same remembered object on every pass.
            if (dismissCache == empty) {
                dismissCache = StateLambda(dialogVisible, 4)
                composer.updateRememberedValue(dismissCache)
            }
            val onDismiss = dismissCache as Function0<Unit>
            composer.endReplaceGroup()
            ComposerCalls.alertDialog(
                onDismiss,
                composableLambda(composer, -1697128256, true, ConditionalContentLambda(onRetry, dialogVisible, color.value.toLong(), 1)),
                composableLambda(composer, 828367426, true, dismissButton(dialogVisible)),
                composableLambda(composer, -941104188, true, ComposeLambda(result)),
                composableLambda(composer, -1825839995, true, dialogText(result.confirmMessage, textColor)),
                containerColor, textColor, composer, 0
            )
        }
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.updateScope(InvokeDispatcher(result, onRetryAll, onRetry, changed, 7) as (Composer, Int) -> Unit)
    }
}

/** The decision dialog's dismiss button: 取消 closes the dialog. */
private fun dismissButton(dialogVisible: MutableState<Boolean>) = { composer: Composer, _: Int ->
    ComposerCalls.textButton(StateLambda(dialogVisible, 2), "\u53d6\u6d88", composer)
}

/** The decision dialog's text. */
private fun dialogText(message: String, color: Long) = { composer: Composer, _: Int ->
    ComposerCalls.text(message, null, color, 0f, null, false, composer, 0)
}


// Reads the 4-byte int stored at offset 60 of the database file header.
fun readUserVersion(file: File): Int {
    // The ByteBuffer defaults to big-endian, so the 4 bytes are read as a big-endian int. `use`
    // closes the channel, and with it the stream and any lock, even when the read throws.
    return FileInputStream(file).channel.use { channel ->
        val buffer = ByteBuffer.allocate(4)
        // Asks for a shared lock on just these 4 bytes. The returned lock is not kept, and the
        // read below runs whether or not one was granted.
        channel.tryLock(60L, 4L, true)
        channel.position(60L)
        // A file shorter than 64 bytes gives fewer than 4 bytes here and throws IOException
        // instead of returning a partial value.
        if (channel.read(buffer) != 4) {
            throw IOException("Bad database header, unable to read 4 bytes at offset 60")
        }
        (buffer as Buffer).rewind()
        buffer.getInt()
    }
}

/**
 * Shows the final repair report, with an actions row built from the report, onClose and
 * onGoToBookshelf.
 */
fun ShowRepairResult(
    result: RepairCompletionReport,
    onClose: Function0<Unit>,
    onGoToBookshelf: Function0<Unit>,
    composer: Composer,
    changed: Int,
) {
    composer.startRestartGroup(589917564)
    val dirty = (if (composer.changedInstance(result)) 4 else 2) or changed or
        (if (composer.changedInstance(onClose)) 32 else 16) or
        (if (composer.changedInstance(onGoToBookshelf)) 256 else 128)
    if ((dirty and 0x93) == 146 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        // 438 is 432 plus 6: besides the two lambdas, the literal title's slot is marked static
        // too, so RepairScaffold compares nothing and can skip on bit 0 alone.
        RepairScaffold(
            "\u4fee\u5fa9\u7d50\u679c",
            composableLambda(composer, -1150632222, true, RepairCardContent(result, 2)),
            composableLambda(composer, 231344105, true, CompletionButtonsContent(result, onClose, onGoToBookshelf)),
            composer,
            438
        )
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.updateScope(InvokeDispatcher(result, onClose, onGoToBookshelf, changed, 6) as (Composer, Int) -> Unit)
    }
}


/**
 * Draws a round, semi-transparent black icon button at the top-end corner. It works only inside a
 * Box layout, because the alignment comes from BOX_SCOPE; CoverImageViewer calls it inside its box
 * node.
 */
fun CloseButton(onClose: Function0<Unit>, composer: Composer, changed: Int) {
    val boxScope = ComposerCalls.BOX_SCOPE
    composer.startRestartGroup(129744515)
    val dirty = (if (composer.changedInstance(onClose)) 32 else 16) or changed
    if ((dirty and 0x13) == 18 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        // The modifier order matters: the clip applies before the background, so the 40% black
        // fill is cut to a circle and the padding stays outside it.
        ComposerCalls.iconButton(
            onClose,
            with(boxScope) { Modifier.align(Alignment.TopEnd) }.padding(top = 8.dp, end = 12.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.4f), RectangleShape),
            closeIcon,
            composer,
            ((dirty shr 3) and 0xe)
        )
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.updateScope(RecomposeLambda(changed, onClose))
    }
}

/** The close button's white cross. */
private val closeIcon = { composer: Composer, _: Int ->
    ComposerCalls.icon(ComposerCalls.painter(R.drawable.ic_close, composer), "\u95dc\u9589", Modifier, Color.White.value.toLong(), composer, 0)
}


/**
 * resolveRefs is true, so an attribute that points to another resource is followed to its final
 * value. The result is null when the theme does not define the attribute.
 */
fun resolveAttribute(context: Context, attr: Int): TypedValue? {
    val value = TypedValue()
    if (context.theme.resolveAttribute(attr, value, true)) {
        return value
    }
    return null
}

fun resolveBoolean(context: Context, attr: Int, defaultValue: Boolean): Boolean {
    val value = resolveAttribute(context, attr)
    // Type 18 is TypedValue.TYPE_INT_BOOLEAN. Any other resolved type, such as an int or a
    // reference, falls back to defaultValue rather than being coerced.
    if (value != null && value.type == 18) {
        return value.data != 0
    }
    return defaultValue
}

/**
 * One row holding a WARNING-level icon and tint, 12dp of space, and the message in 17-sized
 * primary text.
 */
fun WarningRow(message: String, composer: Composer, changed: Int) {
    val level = FetchMode.WARNING
    composer.startRestartGroup(-687687349)
    // message's mark sits in the second slot (32 or 16), so the skip test checks 0x13 == 18.
    // Shifting right by 3 moves that mark into the text call's first slot.
    val dirty = changed or (if (composer.changed(message)) 32 else 16)
    if ((dirty and 0x13) == 18 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        val centerVertically = Alignment.CenterVertically
        val baseModifier = Modifier
        val rowPolicy = ComposerCalls.rowPolicy(Arrangement.Start, centerVertically, composer, 48)
        ComposerCalls.startNode(composer, rowPolicy, baseModifier)
        val icon = ComposerCalls.painter(levelIcon(level), composer)
        val tint = levelColor(level).value.toLong()
        ComposerCalls.icon(icon, "\u8b66\u544a", baseModifier.size(28.dp), tint, composer, 0)
        ComposerCalls.spacer(Modifier.width(12.dp), composer)
        val fontSize = 17f
        ComposerCalls.text(
            message, null, AppColors.textPrimary, fontSize, null, false, composer,
            ((dirty shr 3) and 0xe)
        )
        composer.endNode()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.updateScope(BindingCallback(message, changed) as (Composer, Int) -> Unit)
    }
}


/**
 * Like resolveAttribute, but a missing attribute throws IllegalArgumentException. The message
 * names the component and the attribute's resource name.
 */
fun resolveTypedValueOrThrow(context: Context, attr: Int, componentName: String): TypedValue {
    val value = resolveAttribute(context, attr)
    if (value == null) {
        throw IllegalArgumentException(
            String.format(
                "%1\$s requires a value for the %2\$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                componentName,
                context.resources.getResourceName(attr)
            )
        )
    }
    return value
}

/**
 * Shows the failure view: the message with a label as content, and an action built from onBack.
 */
fun ShowRepairFailure(message: String, onBack: Function0<Unit>, composer: Composer, changed: Int) {
    composer.startRestartGroup(-770324176)
    // message uses the first slot and onBack the second, so the skip test only needs mask 0x13 and
    // value 18.
    val dirty = (if (composer.changed(message)) 4 else 2) or changed or (if (composer.changedInstance(onBack)) 32 else 16)
    if ((dirty and 0x13) == 18 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        RepairScaffold(
            "\u7121\u6cd5\u4fee\u5fa9",
            composableLambda(composer, 676269590, true, LabeledButtonContent(message, 0)),
            composableLambda(composer, -1699212835, true, ComposeContentLambda(onBack, 4)),
            composer,
            438
        )
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.updateScope { c, _ -> ShowRepairFailure(message, onBack, c, ComposerCalls.updateChangedFlags(changed or 1)) }
    }
}


/**
 * A 52dp-high button with corners at 10 percent of its shorter side; on a wide button that is a
 * 5.2dp radius. Primary buttons fill with color and use white text. Secondary ones use the card
 * background, color for the text, and a 1dp border in color at half alpha.
 */
fun ActionButton(
    text: String,
    primary: Boolean,
    modifier: Modifier,
    color: Long,
    onClick: Function0<Unit>,
    composer: Composer,
    changed: Int,
    defaults: Int,
) {
    var colorValue = color
    composer.startRestartGroup(-1149700778)
    var dirty = if ((changed and 6) == 0) (if (composer.changed(text)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.changed(primary)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.changed(modifier)) 256 else 128)
    }
    // Bit 8 of defaults means the caller omitted color. In that case the color slot is marked
    // static (0xc00) and never compared, and textAccent is used when drawing.
    val colorDefault = defaults and 8
    if (colorDefault != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.changed(colorValue)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composer.changedInstance(onClick)) 16384 else 8192)
    }
    // 0x2493 masks bit 0 plus the low bit of all five parameter slots; 9362 (0x2492) means every
    // one is unchanged.
    if ((dirty and 0x2493) == 9362 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        if (colorDefault != 0) {
            colorValue = AppColors.textAccent
        }
        val shape = RoundedCornerShape(10)
        val buttonModifier = modifier.height(52.dp)
        if (primary) {
            composer.startReplaceGroup(1074066915)
            ComposerCalls.button(
                onClick, buttonModifier, shape, colorValue, Color.White.value.toLong(), null,
                composableLambda(composer, 1091647467, true, LabeledButtonContent(text, 1)), composer,
                ((dirty shr 12) and 0xe)
            )
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(1074340149)
            val borderColor = Color(colorValue.toULong()).copy(alpha = 0.5f)
            val border = BorderStroke(1.dp, SolidColor(borderColor))
            ComposerCalls.button(
                onClick, buttonModifier, shape, AppColors.cardBackground, colorValue, border,
                composableLambda(composer, 1089484800, true, LabeledButtonContent(text, 2)), composer,
                ((dirty shr 12) and 0xe)
            )
            composer.endReplaceGroup()
        }
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        // The scope stores the color after any default was substituted, and passes defaults along
        // unchanged. On a rerun with bit 8 still set, textAccent replaces it again.
        scope.updateScope(ParamRecomposeLambda(text, primary, modifier, colorValue, onClick, changed, defaults) as (Composer, Int) -> Unit)
    }
}


/**
 * A full-width column card: 12-percent rounded corners, card background, 16dp padding and 10dp
 * between children. content runs inside that column node.
 */
fun CardContainer(content: Function3<Any?, Composer, Int, Any?>, composer: Composer, changed: Int) {
    composer.startRestartGroup(-446429369)
    // With only the content lambda as a parameter, the first slot reading unchanged (2) with bit 0
    // clear is enough to skip.
    if ((changed and 3) == 2 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        val cardModifier =
            Modifier.fillMaxWidth().clip(RoundedCornerShape(12))
                .background(Color(AppColors.cardBackground.toULong()), RectangleShape)
                .padding(16.dp)
        val columnPolicy = ComposerCalls.columnPolicy(Arrangement.spacedBy(10.dp), Alignment.Start, composer, 6)
        ComposerCalls.startNode(composer, columnPolicy, cardModifier)
        content.invoke(ComposerCalls.COLUMN_SCOPE, composer, 54)
        composer.endNode()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.updateScope(app.ui.StateActionLambda(content, changed, 1) as (Composer, Int) -> Unit)
    }
}


/**
 * Maps each state from the view model's stateFlow to its screen over a full-screen background box
 * that swallows taps. Confirming shows the confirmation, CaptchaEventNone.INSTANCE shows progress,
 * AwaitingDecision shows the result panel, Finished shows the report and Rejected shows the
 * failure. Any other state throws.
 */
fun ShowFlowState(
    flow: RepairCheckViewModel,
    onClose: Function0<Unit>,
    onGoToBookshelf: Function0<Unit>,
    composer: Composer,
    changed: Int,
) {
    composer.startRestartGroup(1065156646)
    val dirty = (if (composer.changedInstance(flow)) 4 else 2) or changed or
        (if (composer.changedInstance(onClose)) 32 else 16) or
        (if (composer.changedInstance(onGoToBookshelf)) 256 else 128)
    if ((dirty and 0x93) == 146 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        val uiState = ComposerCalls.collectAsState(flow.stateFlow, composer)
        val background = Modifier.fillMaxSize().background(Color(AppColors.background.toULong()), RectangleShape)
        val unit = Unit
        composer.startReplaceGroup(805884250)
        var gestureCache = composer.rememberedValue()
        val empty = Composer.Empty
        if (gestureCache == empty) {
            gestureCache = swallowTaps()
            composer.updateRememberedValue(gestureCache)
        }
        val gesture = gestureCache as PointerInputEventHandler
        composer.endReplaceGroup()
        val pointerModifier = background.pointerInput(unit, gesture)
        val boxPolicy = ComposerCalls.boxPolicy(Alignment.TopStart, false)
        ComposerCalls.startNode(composer, boxPolicy, pointerModifier)
        val state = uiState.value
        if (state is Confirming) {
            composer.startReplaceGroup(382648146)
            val confirmation = state.confirmation
            composer.startReplaceGroup(382651179)
            // Each action lambda is remembered and rebuilt only when a different view model
            // instance arrives, so screens lower in the tree get a stable callback.
            val flowChanged = composer.changedInstance(flow)
            var repairCache = composer.rememberedValue()
            if (flowChanged || repairCache == empty) {
                repairCache = ViewModelActionLambda(flow, 0)
                composer.updateRememberedValue(repairCache)
            }
            val onRepair = repairCache as Function0<Unit>
            composer.endReplaceGroup()
            // onClose is passed as onDetailed. Masking with 0x70 forwards only onClose's
            // second-slot mark, which lines up with the callee's second parameter.
            ShowRepairConfirmation(confirmation, onClose, onRepair, composer, dirty and 0x70)
            composer.endReplaceGroup()
        } else if (state == CaptchaEventNone.INSTANCE) {
            composer.startReplaceGroup(382653137)
            ShowRepairProgress(0, composer)
            composer.endReplaceGroup()
        } else if (state is AwaitingDecision) {
            composer.startReplaceGroup(382655634)
            val result = state.decision
            composer.startReplaceGroup(382657712)
            val flowChanged = composer.changedInstance(flow)
            var retryAllCache = composer.rememberedValue()
            if (flowChanged || retryAllCache == empty) {
                retryAllCache = ViewModelActionLambda(flow, 1)
                composer.updateRememberedValue(retryAllCache)
            }
            val onRetryAll = retryAllCache as Function0<Unit>
            composer.endReplaceGroup()
            composer.startReplaceGroup(382658977)
            val flowChangedAgain = composer.changedInstance(flow)
            var retryCache = composer.rememberedValue()
            if (flowChangedAgain || retryCache == empty) {
                retryCache = ViewModelActionLambda(flow, 2)
                composer.updateRememberedValue(retryCache)
            }
            val onRetry = retryCache as Function0<Unit>
            composer.endReplaceGroup()
            // A changed value of 0 leaves every slot uncertain, so ShowResultPanel compares all
            // three arguments itself.
            ShowResultPanel(result, onRetryAll, onRetry, composer, 0)
            composer.endReplaceGroup()
        } else if (state is Finished) {
            composer.startReplaceGroup(382661833)
            // 0x3f0 keeps the second and third slots, so the marks for onClose and onGoToBookshelf
            // pass straight to the same positions in the callee.
            ShowRepairResult(state.report, onClose, onGoToBookshelf, composer, dirty and 0x3f0)
            composer.endReplaceGroup()
        } else {
            // Throwing only after an empty replace group keeps the group stack balanced up to the
            // point of the throw.
            if (state !is Rejected) {
                composer.startReplaceGroup(382646411)
                composer.endReplaceGroup()
                throw NoWhenBranchMatchedException()
            }
            composer.startReplaceGroup(382666712)
            ShowRepairFailure(state.message, onClose, composer, dirty and 0x70)
            composer.endReplaceGroup()
        }
        composer.endNode()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.updateScope(InvokeDispatcher(flow, onClose, onGoToBookshelf, changed, 4) as (Composer, Int) -> Unit)
    }
}


/**
 * A full-size column with a semibold title, then a scrolling content column weighted to fill the
 * leftover height, then an actions row on the background color. The weight keeps the actions
 * pinned to the bottom.
 */
fun RepairScaffold(title: String, content: Function3<Any?, Composer, Int, Any?>, actions: Function3<Any?, Composer, Int, Any?>, composer: Composer, changed: Int) {
    composer.startRestartGroup(-897693945)
    // Only title is compared here. The content and actions marks come solely from the caller, so
    // callers passing 432 or 438 let the skip depend on the title alone. With 0 in those slots,
    // this never skips.
    val dirty = if ((changed and 6) == 0) changed or (if (composer.changed(title)) 4 else 2) else changed
    if ((dirty and 0x93) == 146 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        val fillMaxSize = Modifier.fillMaxSize()
        val topArrangement = Arrangement.Top
        val start = Alignment.Start
        val columnPolicy = ComposerCalls.columnPolicy(topArrangement, start, composer, 0)
        ComposerCalls.startNode(composer, columnPolicy, fillMaxSize)
        val columnScope = ComposerCalls.COLUMN_SCOPE
        val titleSize = 17f
        val titleWeight = FontWeight.SemiBold
        val titleColor = AppColors.textPrimary
        val fillMaxWidth = Modifier.fillMaxWidth()
        ComposerCalls.text(
            title, fillMaxWidth.padding(vertical = 14.dp), titleColor, titleSize,
            titleWeight, true, composer,
            (dirty and 0xe)
        )
        // Weight needs the column's scope, so it is taken from COLUMN_SCOPE. The scroll state
        // comes from ComposerCalls.scrollState, called on every pass.
        val scrollModifier = with(columnScope) { Modifier.weight(1f) }.verticalScroll(ComposerCalls.scrollState(composer))
        val horizontalPadding = 20f
        val contentModifier = scrollModifier.padding(
            horizontalPadding.dp, 8.dp, horizontalPadding.dp, 24.dp
        )
        val contentPolicy = ComposerCalls.columnPolicy(Arrangement.spacedBy(horizontalPadding.dp), start, composer, 6)
        ComposerCalls.startNode(composer, contentPolicy, contentModifier)
        content.invoke(columnScope, composer, 54)
        composer.endNode()
        val actionsBackground = fillMaxWidth.background(Color(AppColors.background.toULong()), RectangleShape)
        val verticalPadding = 12f
        val actionsModifier = actionsBackground.padding(
            horizontalPadding.dp, verticalPadding.dp
        )
        val rowPolicy = ComposerCalls.rowPolicy(Arrangement.spacedBy(verticalPadding.dp), Alignment.CenterVertically, composer, 6)
        ComposerCalls.startNode(composer, rowPolicy, actionsModifier)
        actions.invoke(ComposerCalls.ROW_SCOPE, composer, 54)
        composer.endNode()
        // Two endNode calls: one closes the actions row, the other closes the outer column opened
        // at the start.
        composer.endNode()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.updateScope(FragmentLambda(title, content, actions, changed))
    }
}


/**
 * Takes changed before composer, unlike the other functions here. It skips only when changed is 0
 * and the composer is skipping, since it has no parameters to compare.
 */
fun ShowRepairProgress(changed: Int, composer: Composer) {
    composer.startRestartGroup(-873110139)
    if (changed == 0 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        val baseModifier = Modifier
        val fillMaxSize = Modifier.fillMaxSize()
        val columnPolicy = ComposerCalls.columnPolicy(Arrangement.Center, Alignment.CenterHorizontally, composer, 54)
        ComposerCalls.startNode(composer, columnPolicy, fillMaxSize)
        ComposerCalls.progress(AppColors.textAccent, composer, 0)
        ComposerCalls.spacer(baseModifier.height(16.dp), composer)
        val titleSize = 17f
        val titleWeight = FontWeight.Medium
        ComposerCalls.text(
            "\u4fee\u5fa9\u4e2d\u2026", null, AppColors.textPrimary, titleSize, titleWeight, false, composer, 0
        )
        ComposerCalls.spacer(baseModifier.height(8.dp), composer)
        val hintSize = 15f
        ComposerCalls.text(
            "\u8acb\u7a0d\u5019\uff0c\u4e0d\u8981\u95dc\u9589 App", null, AppColors.textSecondary, hintSize, null, false,
            composer, 0
        )
        composer.endNode()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.updateScope { c, _ -> ShowRepairProgress(ComposerCalls.updateChangedFlags(changed or 1), c) }
    }
}


/**
 * Uses the absolute value and truncates to the largest whole unit that fits: at least 86400
 * divides by 86400, at least 3600 by 3600, at least 60 by 60, and anything else is shown as is.
 * For example, 3700 gives 1 with the 3600-branch unit, -90 gives 1 with the 60-branch unit, and 59
 * stays 59.
 */
fun Long.formatDurationForUi(): String {
    val seconds = abs(this)
    if (seconds >= 86400L) {
        return "${seconds / 86400L} \u5929"
    }
    if (seconds >= 3600L) {
        return "${seconds / 3600L} \u5c0f\u6642"
    }
    if (seconds >= 60L) {
        return "${seconds / 60L} \u5206\u9418"
    }
    return "$seconds \u79d2"
}

/**
 * Puts first's raw float bits in the high 32 bits and second's in the low 32. The mask stops a
 * sign bit in second from filling the high half. For example, (1f, 2f) packs to
 * 0x3F80000040000000.
 */
fun packFloats(first: Float, second: Float): Long {
    val firstBits = first.toRawBits().toLong()
    return (second.toRawBits().toLong() and 0xffffffffL) or (firstBits shl 32)
}

fun packFloatAndBoolean(value: Float, flag: Boolean): Long {
    // The flag takes bit 0 and the value's bits fill the top half. toBits folds every NaN into one
    // canonical pattern. For example, (1f, true) gives 0x3F80000000000001.
    return ((if (flag) 1L else 0L) and 0xffffffffL) or (value.toBits().toLong() shl 32)
}

/**
 * Asks Coil's singleton loader for the full-size image as a software bitmap, whose pixels can be
 * read. It returns BitmapReady on success. An error result, or a result whose image is not a
 * BitmapImage, logs the URL to Crashlytics and returns ImageState.Failed.
 */
suspend fun loadCoverBitmap(context: Context, url: String): Any {
    val builder = ImageRequest.Builder(context)
    builder.data(url)
    builder.size(Size.ORIGINAL)
    builder.allowHardware(false)
    val request = builder.build()

    val imageLoader = SingletonImageLoader.get(context)

    val result = imageLoader.execute(request)

    val success = if (result is SuccessResult) result else null
    val image = success?.image
    val bitmapImage = if (image is BitmapImage) image else null
    val bitmap = bitmapImage?.bitmap

    if (bitmap == null) {
        FirebaseCrashlytics.getInstance().log("Failed to load cover image for zoom: $url")
    }

    if (bitmap != null) {
        return BitmapReady(bitmap)
    }
    return ImageState.Failed
}

fun getAppContext(): Context {
    // The result depends on TaiwanCloudLibraryApplication.instance having been set before this
    // call.
    val application = TaiwanCloudLibraryApplication.instance
    return application.applicationContext
}

fun bitsForSize(size: Int): Int {
    // The bounds are strict, so each limit value falls into the next band. For example, 8190 gives
    // 13, 8191 gives 15, 70000 gives 18, and 262143 or more gives 255.
    return when {
        size < 8191 -> 13

        size < 32767 -> 15

        size < 65535 -> 16

        size < 262143 -> 18

        else -> 255
    }
}


