/*
 * Draws a Material 3 Switch whose checked state comes from the stored MutableState. Its change
 * handler is a PreferenceSetter built from the SyncPrefs and that state. Both kinds take the same
 * steps and differ only in the replace-group key and the PreferenceSetter kind: 2 for kind 0, 3
 * otherwise. The handler is remembered in the composition and rebuilt only when the view model
 * changes or nothing is remembered yet.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import app.announcement.PreferenceSetter;
import app.sync.SyncPrefs;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SwitchContentLambda implements Function2 {
    public final int kind;
    /**
     * Must hold a Boolean, since invoke unboxes it before drawing.
     */
    public final MutableState checked;
    public final SyncPrefs viewModel;

    public SwitchContentLambda(SyncPrefs viewModel, MutableState checked, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.checked = checked;
    }

    @Override
    public final Object invoke(Object composerObject, Object changed) {
        Composer composer = (Composer) composerObject;
        switch (this.kind) {
            case 0:
                // When the low two bits of changed equal 2 and the composer is skipping, the whole
                // body is skipped and the previous Switch stays.
                if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // A null or non-Boolean value here throws before anything is drawn.
                    boolean isChecked = ((Boolean) this.checked.getValue()).booleanValue();
                    composer.startReplaceGroup(1985451874);
                    // True when this view model differs from the one seen in the last composition,
                    // which forces a new handler.
                    boolean shouldExecute = composer.changed(this.viewModel);
                    MutableState mutableState = this.checked;
                    Object next = composer.rememberedValue();
                    // A new PreferenceSetter is made and passed to b0 only when f(viewModel) is
                    // true or I() returned Composer.Companion.getEmpty(). Otherwise the object I() returned is used as it
                    // is.
                    if (shouldExecute || next == Composer.Companion.getEmpty()) {
                        next = new PreferenceSetter(this.viewModel, mutableState, 2);
                        composer.updateRememberedValue(next);
                    }
                    composer.endReplaceGroup();
                    // The remembered object is cast to Function1, so PreferenceSetter must
                    // implement it.
                    androidx.compose.material3.SwitchKt.Switch(isChecked, (Function1) next, null, null, false, null, null, composer, 0, 124);
                }
                return Unit.INSTANCE;
            default:
                // Same skip rule as the kind 0 branch.
                if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    boolean isChecked2 = ((Boolean) this.checked.getValue()).booleanValue();
                    // Each branch has its own group key.
                    composer.startReplaceGroup(1985470780);
                    boolean shouldExecute2 = composer.changed(this.viewModel);
                    MutableState mutableState2 = this.checked;
                    Object next2 = composer.rememberedValue();
                    if (shouldExecute2 || next2 == Composer.Companion.getEmpty()) {
                        // Identical to the kind 0 branch except for PreferenceSetter kind 3.
                        next2 = new PreferenceSetter(this.viewModel, mutableState2, 3);
                        composer.updateRememberedValue(next2);
                    }
                    composer.endReplaceGroup();
                    androidx.compose.material3.SwitchKt.Switch(isChecked2, (Function1) next2, null, null, false, null, null, composer, 0, 124);
                }
                return Unit.INSTANCE;
        }
    }
}
