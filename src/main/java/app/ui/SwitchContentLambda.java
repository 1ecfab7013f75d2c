package app.ui;

import U.W_2;
import U.o_2;

import app.announcement.PreferenceSetter;
import app.sync.SyncPrefs;

import app.function.l_2;
import app.function.p_2;

/**
 * Content for one of two switches. Kind 0 builds a PreferenceSetter of kind 2; any other kind
 * builds one of kind 3. Both read checked afresh on each call.
 */
public final class SwitchContentLambda implements p_2 {
    public final int kind;
    public final W_2 checked;
    public final SyncPrefs viewModel;

    public SwitchContentLambda(SyncPrefs viewModel, W_2 checked, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.checked = checked;
    }

    @Override
    public final Object invoke(Object composerObject, Object changed) {
        o_2 composer = (o_2) composerObject;
        switch (this.kind) {
            case 0:
                // Only the low two bits of changed are tested. The value 2, with z() returning
                // true, takes the N() path and nothing is built.
                if ((((Number) changed).intValue() & 3) == 2 && composer.z()) {
                    composer.N();
                } else {
                    boolean isChecked = ((Boolean) this.checked.getValue()).booleanValue();
                    composer.S(1985451874);
                    boolean shouldExecute = composer.f(this.viewModel);
                    W_2 mutableState = this.checked;
                    Object next = composer.I();
                    // A new PreferenceSetter is made and passed to b0 only when f(viewModel) is
                    // true or I() returned U.k.a. Otherwise the object I() returned is used as it
                    // is.
                    if (shouldExecute || next == U.k.a) {
                        next = new PreferenceSetter(this.viewModel, mutableState, 2);
                        composer.b0(next);
                    }
                    composer.q(false);
                    androidx.compose.material3.a_2.a(isChecked, (l_2) next, null, false, null, composer, 0);
                }
                return O5.r.a;
            default:
                // Same as kind 0 except for the S() constant and PreferenceSetter kind 3.
                if ((((Number) changed).intValue() & 3) == 2 && composer.z()) {
                    composer.N();
                } else {
                    boolean isChecked2 = ((Boolean) this.checked.getValue()).booleanValue();
                    composer.S(1985470780);
                    boolean shouldExecute2 = composer.f(this.viewModel);
                    W_2 mutableState2 = this.checked;
                    Object next2 = composer.I();
                    if (shouldExecute2 || next2 == U.k.a) {
                        next2 = new PreferenceSetter(this.viewModel, mutableState2, 3);
                        composer.b0(next2);
                    }
                    composer.q(false);
                    androidx.compose.material3.a_2.a(isChecked2, (l_2) next2, null, false, null, composer, 0);
                }
                return O5.r.a;
        }
    }
}
