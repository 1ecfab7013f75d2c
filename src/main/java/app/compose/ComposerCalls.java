/*
 * Lets plain Java code call Compose and Material 3 functions, and the app's composable screens, by
 * passing the Composer and the changed-flags integer itself, the way a composable function
 * receives them. Most methods forward straight to MaterialCalls, a library composable or an app
 * screen. startNode and set repeat the node-emitting sequence of the inline layouts. The
 * constructor and setter getters hand out the same ComposeUiNode pieces, for callers that emit a
 * node step by step. The scope constants are the receivers a Column, Row or Box content lambda
 * expects, and the class keeps no state of its own.
 */
package app.compose;

import android.graphics.Bitmap;
import app.binding.ZoomableImageKt;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.material3.SwitchKt;
import androidx.compose.material3.Typography;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.text.TextStyle;
import app.announcement.AnnouncementUi;
import app.announcement.Presentation;
import kotlin.jvm.functions.Function1;
import androidx.compose.runtime.CompositionLocal;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.node.ComposeUiNode;
import java.util.Objects;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import kotlinx.coroutines.flow.StateFlow;
import androidx.compose.foundation.BorderStroke;
import androidx.compose.foundation.ScrollKt;
import androidx.compose.foundation.ScrollState;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.ColumnScopeInstance;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.text.font.FontWeight;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import androidx.compose.material3.Typography;
import androidx.compose.material3.TypographyKt;
import androidx.compose.ui.text.TextStyle;
import java.util.List;
import app.announcement.AnnouncementUi;
import app.announcement.Presentation;
import app.ui.DiagnosisContentKt;
import tw.zallevia.voler.fragments.BookFragment;

/**
 * Composable calls with an explicit composer for the decompiled Kotlin content lambdas, which are
 * not composable functions themselves and so can't call a composable directly.
 */
public final class ComposerCalls {
    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private ComposerCalls() {
    }

    /**
     * Plain text in the inherited style: MaterialCalls.text replaces the null modifier with
     * Modifier and the null style with LocalTextStyle.current.
     */
    public static void text(String text, long color, Composer composer, int changed) {
        MaterialCalls.text(text, null, color, null, composer, changed);
    }
    /** The scopes that Column, Row and Box hand their content (internal objects of foundation-layout). */
    public static final ColumnScope COLUMN_SCOPE = ColumnScopeInstance.INSTANCE;
    public static final RowScope ROW_SCOPE = RowScopeInstance.INSTANCE;
    public static final BoxScope BOX_SCOPE = BoxScopeInstance.INSTANCE;

    /**
     * Builds the measure policy a Column uses for this arrangement and alignment, ready to pass to
     * startNode as its measure policy.
     */
    public static MeasurePolicy columnPolicy(Arrangement.Vertical arrangement, Alignment.Horizontal alignment, Composer composer, int changed) {
        return ColumnKt.columnMeasurePolicy(arrangement, alignment, composer, changed);
    }

    public static MeasurePolicy rowPolicy(Arrangement.Horizontal arrangement, Alignment.Vertical alignment, Composer composer, int changed) {
        return RowKt.rowMeasurePolicy(arrangement, alignment, composer, changed);
    }

    /**
     * No composer is passed, because maybeCachedBoxMeasurePolicy itself decides whether to return
     * a cached policy or build one.
     */
    public static MeasurePolicy boxPolicy(Alignment alignment, boolean propagateMinConstraints) {
        return BoxKt.maybeCachedBoxMeasurePolicy(alignment, propagateMinConstraints);
    }

    /**
     * A changed value of 0 marks every argument as uncertain, so the Spacer compares its modifier
     * itself instead of trusting the caller.
     */
    public static void spacer(Modifier modifier, Composer composer) {
        SpacerKt.Spacer(modifier, composer, 0);
    }

    public static Painter painter(int id, Composer composer) {
        return PainterResources_androidKt.painterResource(id, composer, 0);
    }

    /**
     * The trailing 1 is the default mask and marks the first parameter as defaulted, so the
     * initial scroll comes from the library's default and the 0 in that slot is a placeholder; the
     * state is remembered across recompositions.
     */
    public static ScrollState scrollState(Composer composer) {
        return ScrollKt.rememberScrollState(0, composer, 0, 1);
    }

    /**
     * MaterialCalls.styledText holds the size, weight and alignment rules; a colour of 0 reaches
     * it as Color.Unspecified.
     */
    public static void text(String text, Modifier modifier, long color, float fontSizeSp, FontWeight weight, boolean centered, Composer composer, int changed) {
        MaterialCalls.styledText(text, modifier, color, fontSizeSp, weight, centered, composer, changed);
    }

    /**
     * A tint of 0 becomes Color.Unspecified, and Icon then applies no tint, so the painter keeps
     * its own colours.
     */
    public static void icon(Painter painter, String description, Modifier modifier, long tint, Composer composer, int changed) {
        MaterialCalls.icon(painter, description, modifier, tint, composer, changed);
    }

    public static void progress(long color, Composer composer, int changed) {
        MaterialCalls.progress(color, composer, changed);
    }

    /**
     * The label is a RowScope content lambda, carried through Function3 as (RowScope, Composer,
     * Int); a null border selects Button and any other border selects OutlinedButton.
     */
    public static void button(Function0 onClick, Modifier modifier, Shape shape, long container, long content, BorderStroke border, Function3 label, Composer composer, int changed) {
        MaterialCalls.button(onClick, modifier, shape, container, content, border, label, composer, changed);
    }

    /**
     * The default mask 60, binary 111100, marks the four parameters after modifier as defaulted,
     * so the false and nulls in those slots are placeholders and the library's defaults take their
     * place.
     */
    public static void iconButton(Function0 onClick, Modifier modifier, Function2 content, Composer composer, int changed) {
        IconButtonKt.IconButton(onClick, modifier, false, null, null, null, content, composer, changed, 60);
    }

    /**
     * textColor colours both the title and the body text, and every slot lambda must be a
     * composable taking (Composer, Int).
     */
    public static void alertDialog(Function0 onDismiss, Function2 confirm, Function2 dismiss, Function2 title, Function2 text, long container, long textColor, Composer composer, int changed) {
        MaterialCalls.alertDialog(onDismiss, confirm, dismiss, title, text, container, textColor, composer, changed);
    }
    /** produceState with two keys; producer is a suspend block on ProduceStateScope. */
    public static State produceState(Object initial, Object key1, Object key2, Object producer, Composer composer, int changed) {
        // producer must implement Function2, or this cast throws ClassCastException; the library
        // starts the producer in a new coroutine on entry and again whenever key1 or key2 changes.
        return SnapshotStateKt.produceState(initial, key1, key2, (Function2) producer, composer, changed);
    }

    public static State collectAsState(StateFlow flow, Composer composer) {
        // The default mask 1 leaves the coroutine context at its default, and the state starts
        // from the flow's current value and follows later emissions.
        return SnapshotStateKt.collectAsState(flow, null, composer, 0, 1);
    }

    /**
     * Shows label as a plain Text inside a TextButton; the flags are fixed at 0, so the arguments
     * are always compared.
     */
    public static void textButton(Function0 onClick, String label, Composer composer) {
        MaterialCalls.textButton(onClick, label, composer, 0);
    }

    public static void zoomableImage(Bitmap bitmap, Modifier modifier, float maxScale, Composer composer, int changed) {
        // The tap zoom's 2.5x is TaskLambda kind 3's own; the bitmap and modifier flags are passed on.
        ZoomableImageKt.ZoomableImage(bitmap, modifier, composer, changed & 0x7f);
    }
    /**
     * Starts a layout node as the inline layouts (Column, Row, Box) do: the node, then its measure
     * policy, composition locals, composite key hash and modifier. The caller emits the content
     * and ends it with composer.endNode().
     */
    public static void startNode(Composer composer, MeasurePolicy measurePolicy, Modifier modifier) {
        // The key hash, the composition locals and the materialized modifier are all read before
        // startReusableNode, while the composer still stands in the parent's group, the same order
        // inline Layout uses; materializeModifier resolves composed modifiers, so the node
        // receives a plain chain.
        int compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
        CompositionLocalMap localMap = composer.getCurrentCompositionLocalMap();
        Modifier materialized = ComposedModifierKt.materializeModifier(composer, modifier);
        composer.startReusableNode();
        // While inserting, a new node is built from the library's constructor; on recomposition
        // useNode takes the existing node, and each set below then applies only a changed value.
        if (composer.getInserting()) {
            composer.createNode(ComposeUiNode.Companion.getConstructor());
        } else {
            composer.useNode();
        }
        set(composer, measurePolicy, ComposeUiNode.Companion.getSetMeasurePolicy());
        set(composer, localMap, ComposeUiNode.Companion.getSetResolvedCompositionLocals());
        set(composer, compositeKeyHash, ComposeUiNode.Companion.getSetCompositeKeyHash());
        set(composer, materialized, ComposeUiNode.Companion.getSetModifier());
    }

    /** Updater.set: applies the value to the node when inserting or when it changed. */
    public static void set(Composer composer, Object value, Function2 block) {
        // Each call reads the next remembered slot of the node's group, so startNode's four calls
        // must run in the same order on every composition. Otherwise a value would be compared
        // with another setter's slot. Values compare with equals, so an equal but distinct object
        // is not reapplied. apply queues block to run on the current node with value.
        if (composer.getInserting() || !Objects.equals(composer.rememberedValue(), value)) {
            composer.updateRememberedValue(value);
            composer.apply(value, block);
        }
    }

    /**
     * Passes saved changed flags through the library's conversion before a call is replayed, as
     * RestartLambda does for its captured flags.
     */
    public static int updateChangedFlags(int flags) {
        return RecomposeScopeImplKt.updateChangedFlags(flags);
    }
    /** The current value of a composition local, as the compiled LocalX.current reads it. */
    public static Object consume(Composer composer, CompositionLocal local) {
        // Returns the value provided nearest above this point, or the local's default when none is
        // provided; the caller casts it to the local's type.
        return composer.consume(local);
    }
    /**
     * Text in an explicit TextStyle, for example one taken from typography(); a null style falls
     * back to LocalTextStyle.current.
     */
    public static void styledText(String text, Modifier modifier, long color, TextStyle style, Composer composer, int changed) {
        MaterialCalls.text(text, modifier, color, style, composer, changed);
    }

    public static Typography typography(Composer composer) {
        // Reads the typography of the nearest MaterialTheme above this point.
        return MaterialTheme.INSTANCE.getTypography(composer, 0);
    }

    public static void switchButton(boolean checked, Function1 onCheckedChange, Composer composer) {
        // The default mask 124, binary 1111100, marks every parameter after onCheckedChange as
        // defaulted, so the nulls and false here are placeholders.
        SwitchKt.Switch(checked, onCheckedChange, null, null, false, null, null, composer, 0, 124);
    }

    public static void divider(Modifier modifier, Composer composer) {
        MaterialCalls.divider(modifier, composer, 0);
    }

    public static void announcementCard(Presentation presentation, float maxContentHeightDp, Function0 onConfirm, Modifier modifier, Composer composer, int changed) {
        AnnouncementUi.INSTANCE.AnnouncementCard(presentation, maxContentHeightDp, onConfirm, modifier, composer, changed);
    }

    public static int compositeKeyHash(Composer composer) {
        return ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
    }

    public static Modifier materialize(Composer composer, Modifier modifier) {
        return ComposedModifierKt.materializeModifier(composer, modifier);
    }

    /**
     * The constructor and the four setters below are the ones startNode uses; a caller that emits
     * a node itself must call startReusableNode first and then apply them in startNode's order,
     * through set.
     */
    public static Function0 nodeConstructor() {
        return ComposeUiNode.Companion.getConstructor();
    }

    public static Function2 measurePolicySetter() {
        return ComposeUiNode.Companion.getSetMeasurePolicy();
    }

    public static Function2 localsSetter() {
        return ComposeUiNode.Companion.getSetResolvedCompositionLocals();
    }

    public static Function2 keyHashSetter() {
        return ComposeUiNode.Companion.getSetCompositeKeyHash();
    }

    public static Function2 modifierSetter() {
        return ComposeUiNode.Companion.getSetModifier();
    }

    /**
     * Unlike set, this queues the block every time, with no remembered-slot comparison, so the
     * value is applied again on each recomposition.
     */
    public static void apply(Composer composer, Object value, Function2 block) {
        composer.apply(value, block);
    }

    public static void announcementDialog(Presentation presentation, Function0 onConfirm, Function0 onDismiss, Composer composer, int changed) {
        AnnouncementUi.INSTANCE.AnnouncementDialog(presentation, onConfirm, onDismiss, composer, changed);
    }

    public static void tagRow(BookFragment fragment, List tags, Composer composer, int changed) {
        fragment.renderTagRow(tags, composer, changed);
    }

    /** A downloaded book's row, replayed by its restart lambda (InvokeDispatcher variant 3). */
    public static void bookFileItem(Object item, Object onRemove, Object onFormatSize, Composer composer, int changed) {
        // The untyped arguments are cast here: item must be a BookFileInfo and both callbacks
        // Function1, or ClassCastException is thrown.
        app.util3.FragmentUtils.INSTANCE.BookFileItem((app.book.BookFileInfo) item, (Function1) onRemove, (Function1) onFormatSize, composer, changed);
    }

    public static void diagnosisReport(String reportText, Function0 onCopy, Composer composer, int changed) {
        DiagnosisContentKt.DiagnosisReport(reportText, onCopy, composer, changed);
    }

    /** OptionFragment.showSettingRow with the composer, for Kotlin kind classes. */
    public static void settingRow(tw.zallevia.voler.fragments.OptionFragment fragment, int iconId, String text, kotlin.jvm.functions.Function2 textContent, kotlin.jvm.functions.Function2 action, Composer composer, int changed, int defaults) {
        // defaults is the default-parameter mask and reaches showSettingRow unchanged alongside
        // changed.
        fragment.showSettingRow(iconId, text, textContent, action, composer, changed, defaults);
    }

    /** AboutFragment.AboutContent with the composer (BindingCallback kind 1). */
    public static void aboutContent(tw.zallevia.voler.fragments.AboutFragment fragment, Composer composer, int changed) {
        fragment.AboutContent(composer, changed);
    }

    /** The file-management screen with the composer (BindingCallback kind 4). */
    public static void storageScreen(app.book.StorageViewModel viewModel, Composer composer, int changed) {
        app.screen.FragmentUtils.INSTANCE.FileManagementScreen(viewModel, composer, changed);
    }
}
