/*
 * Draws a Material 3 TextButton whose content is BookComposables.syncNowLambda. Its click handler
 * is a SiteSearchAction of kind 2, built from the stored state, SyncPrefs and onAction
 * MutableState. The handler is remembered in a replace group and rebuilt only when the view model
 * differs from the last composition or nothing is remembered yet.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import app.announcement.SiteSearchAction;
import app.sync.SyncPrefs;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ViewModelContentLambda implements Function2 {
    public final MutableState state;
    public final SyncPrefs viewModel;
    public final MutableState onAction;

    public ViewModelContentLambda(SyncPrefs viewModel, MutableState state, MutableState onAction) {
        this.viewModel = viewModel;
        this.state = state;
        this.onAction = onAction;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer composer2 = (Composer) composer;
        // With the low two bits of changed equal to 2 while the composer is skipping, the button
        // is not redrawn.
        if ((((Number) changed).intValue() & 3) == 2 && composer2.getSkipping()) {
            composer2.skipToGroupEnd();
        } else {
            composer2.startReplaceGroup(1985514434);
            SyncPrefs viewModel2 = this.viewModel;
            // Only the view model is tracked. A change to state or onAction alone keeps the old
            // handler.
            boolean shouldExecute = composer2.changed(viewModel2);
            SyncPrefs viewModel3 = this.viewModel;
            MutableState stateHolder = this.state;
            Object next = composer2.rememberedValue();
            Object obj = Composer.Companion.getEmpty();
            if (shouldExecute || next == obj) {
                next = new SiteSearchAction(stateHolder, viewModel3, this.onAction, 2);
                composer2.updateRememberedValue(next);
            }
            composer2.endReplaceGroup();
            // The remembered object is cast to Function0, so SiteSearchAction must implement it.
            androidx.compose.material3.ButtonKt.TextButton((Function0) next, null, false, null, null, null, null, null, null, BookComposables.syncNowLambda, composer2, 805306368, 510);
        }
        return Unit.INSTANCE;
    }
}
