/*
 * Renders one of six Compose content blocks, chosen by launchId, with target and extra cast to the
 * types that branch needs. Each branch first applies the same skip test to the flags in p2 and
 * otherwise emits its block. Branches 0, 2, 3 and 4 cache their callbacks in remembered slots
 * inside replace groups with fixed keys, so the same callback objects are reused across
 * recompositions until a captured object reports a change. The last branch builds a row layout
 * node by hand: it opens a reusable node, creates or reuses it, sets the measure policy, locals,
 * key hash and modifier, emits two texts and closes the node. Any launchId outside 0 to 4 runs
 * that last branch.
 */
package app.announcement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.book.BookFileInfo
import app.book.RepairCheckViewModel
import app.compose.ComposerCalls
import app.core2.ActionDispatcher
import app.ui.BookShareAction
import app.ui.DiagnosisNavAction
import app.util4.CoverImageViewer
import app.util4.ShowFlowState
import tw.zallevia.voler.fragments.BookFragment
import tw.zallevia.voler.fragments.DiagnosisFragment
import tw.zallevia.voler.fragments.DiagnosisReportFragment

/**
 * The types expected per branch are: 0, Presentation and AnnouncementController; 1, BookFragment
 * and List; 2, String and BookFragment; 3, RepairCheckViewModel and DiagnosisFragment; 4, String
 * and DiagnosisReportFragment; otherwise BookFileInfo and a Function1 that must return a String.
 */
class FragmentComposeLambda(
    @JvmField val launchId: Int,
    @JvmField val target: Any?,
    @JvmField val extra: Any?,
) : (Any?, Any?) -> Any? {
    /**
     * p1 must be a Composer and p2 a Number in every branch, and a wrong type for either, or for
     * target or extra, throws ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (this.launchId) {
            0 -> {
                val composer = p1 as Composer
                // The branch skips only when the low two bits of p2 equal 2 and composer.skipping is
                // true. A value of 2 may skip, while 0 or 3 always emits.
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Each callback is cached in its own keyed group, and both are rebuilt when
                    // composer.changed(controller) reports a change. AnnouncementAction index 0 goes in
                    // as the confirm action and index 1 as the dismiss action.
                    composer.startReplaceGroup(810615579)
                    val controller = extra as AnnouncementController
                    // The change check runs before the slot is read on every pass, so each
                    // recomposition consumes the same slots in the same order.
                    val controllerChanged = composer.changed(controller)
                    var onConfirm = composer.rememberedValue()
                    val empty = Composer.Empty
                    if (controllerChanged || onConfirm == empty) {
                        onConfirm = AnnouncementAction(controller, 0)
                        composer.updateRememberedValue(onConfirm)
                    }
                    val confirmAction = onConfirm as Function0<*>
                    composer.endReplaceGroup()
                    // The dismiss callback gets its own group and key, so its remembered slot is
                    // separate from the confirm one, and the controller is checked again against
                    // this group's own record.
                    composer.startReplaceGroup(810616891)
                    val controllerChangedAgain = composer.changed(controller)
                    var onDismiss = composer.rememberedValue()
                    if (controllerChangedAgain || onDismiss == empty) {
                        onDismiss = AnnouncementAction(controller, 1)
                        composer.updateRememberedValue(onDismiss)
                    }
                    val dismissAction = onDismiss as Function0<*>
                    composer.endReplaceGroup()
                    // The dialog receives target as the Presentation plus the two cached
                    // callbacks, which stay the same instances while the controller is unchanged.
                    ComposerCalls.announcementDialog(target as Presentation, confirmAction, dismissAction, composer, 3072)
                }
            }
            1 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // No callback is cached here; target and extra are handed straight to the tag
                    // row on each run that is not skipped.
                    ComposerCalls.tagRow(target as BookFragment, extra as List<*>, composer, 0)
                }
            }
            2 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The click callback is rebuilt only when composer.changed(fragment) reports a
                    // change or the slot holds Composer.Empty. Otherwise the stored BookShareAction is
                    // reused.
                    composer.startReplaceGroup(710195903)
                    val fragment = extra as BookFragment
                    val fragmentChanged = composer.changed(fragment)
                    var onClick = composer.rememberedValue()
                    if (fragmentChanged || onClick == Composer.Empty) {
                        // The cached BookShareAction uses index 1 and captures only the fragment,
                        // so a new image string in target does not rebuild it.
                        onClick = BookShareAction(fragment, 1)
                        composer.updateRememberedValue(onClick)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val clickAction = onClick as Function0<Unit>
                    composer.endReplaceGroup()
                    // target is the string shown by the cover viewer, and the cached action
                    // becomes its click callback.
                    CoverImageViewer(target as String, clickAction, composer, 0)
                }
            }
            3 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.startReplaceGroup(1586882293)
                    val fragment = extra as DiagnosisFragment
                    val fragmentChanged = composer.changed(fragment)
                    var firstAction = composer.rememberedValue()
                    val empty = Composer.Empty
                    if (fragmentChanged || firstAction == empty) {
                        // Index 0 builds the first navigation callback and index 1 in the next
                        // group builds the second, and they are passed to ShowFlowState in that
                        // order.
                        firstAction = DiagnosisNavAction(fragment, 0)
                        composer.updateRememberedValue(firstAction)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val onFirst = firstAction as Function0<Unit>
                    composer.endReplaceGroup()
                    // A separate key keeps the second callback's slot apart from the first, so
                    // changing one group's contents does not shift the other's stored value.
                    composer.startReplaceGroup(1586884073)
                    val fragmentChangedAgain = composer.changed(fragment)
                    var secondAction = composer.rememberedValue()
                    if (fragmentChangedAgain || secondAction == empty) {
                        secondAction = DiagnosisNavAction(fragment, 1)
                        composer.updateRememberedValue(secondAction)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val onSecond = secondAction as Function0<Unit>
                    composer.endReplaceGroup()
                    ShowFlowState(target as RepairCheckViewModel, onFirst, onSecond, composer, 0)
                }
            }
            4 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.startReplaceGroup(-1086903788)
                    val fragment = extra as DiagnosisReportFragment
                    val fragmentChanged = composer.changed(fragment)
                    val reportText = target as String
                    // Boolean `or` is not short-circuit, so composer.changed(reportText) runs even when
                    // fragmentChanged is already true. The cached ActionDispatcher is rebuilt when
                    // either the fragment or the report text changes.
                    val anyChanged = fragmentChanged or composer.changed(reportText)
                    var onAction = composer.rememberedValue()
                    if (anyChanged || onAction == Composer.Empty) {
                        // ActionDispatcher kind 10 captures both the fragment and the report text,
                        // which is why a change in either one rebuilds it.
                        onAction = ActionDispatcher(10, fragment, reportText)
                        composer.updateRememberedValue(onAction)
                    }
                    val action = onAction as Function0<*>
                    composer.endReplaceGroup()
                    // The same report text drives both the displayed report and the dispatcher
                    // captured in the action.
                    ComposerCalls.diagnosisReport(reportText, action, composer, 0)
                }
            }
            else -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val rowModifier = Modifier.padding(
                        20.dp, 16.dp
                    )
                    // Row node with the file title and its formatted size
                    val rowPolicy = ComposerCalls.rowPolicy(Arrangement.Start, Alignment.CenterVertically, composer, 54)
                    // The key hash, the current locals and the materialized modifier are gathered
                    // before the node is opened and written into it after it exists.
                    val compositeKeyHash = ComposerCalls.compositeKeyHash(composer)
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = ComposerCalls.materialize(composer, rowModifier)
                    val nodeFactory = ComposerCalls.nodeConstructor()
                    composer.startReusableNode()
                    // On first insertion a new node is created from the factory, and on later
                    // passes the existing node at this position is reused.
                    if (composer.inserting) {
                        composer.createNode(nodeFactory)
                    } else {
                        composer.useNode()
                    }
                    // The measure policy and locals setters run on every emission, while the key
                    // hash below is guarded by a comparison.
                    ComposerCalls.set(composer, rowPolicy, ComposerCalls.measurePolicySetter())
                    ComposerCalls.set(composer, localMap, ComposerCalls.localsSetter())
                    val setCompositeKeyHash = ComposerCalls.keyHashSetter()
                    // The key hash is written only when inserting or when it differs from the
                    // stored value, so an unchanged hash skips the apply call.
                    if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                        composer.updateRememberedValue(compositeKeyHash)
                        ComposerCalls.apply(composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    ComposerCalls.set(composer, materialized, ComposerCalls.modifierSetter())
                    val fileInfo = target as BookFileInfo
                    val title = fileInfo.title
                    val titleStyle = ComposerCalls.typography(composer).bodyLarge
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // With weight 1 and fill true the title takes the remaining width, which
                    // pushes the size text to the row's end.
                    ComposerCalls.styledText(
                        title, with(ComposerCalls.ROW_SCOPE) { Modifier.weight(1.0f, true) }, 0L, titleStyle, composer, 0
                    )
                    val size = fileInfo.sizeInBytes
                    @Suppress("UNCHECKED_CAST")
                    val sizeText = (extra as Function1<Any?, *>).invoke(size) as String
                    val captionStyle = ComposerCalls.typography(composer).bodyMedium
                    // The size text is drawn in gray with the smaller body style, after the title
                    // within the same row.
                    ComposerCalls.styledText(sizeText, null, Color.Gray.value.toLong(), captionStyle, composer, 0)
                    // This pairs with the composer.startReusableNode() that opened the row.
                    composer.endNode()
                }
            }
        }
        // Every branch, whether it skipped or emitted, returns Unit.
        return Unit
    }
}

