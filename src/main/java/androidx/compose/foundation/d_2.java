/*
 * Attaches visual indication to a modifier according to the indication's type, and holds a shared
 * P0_2 seeded with DefaultIndication.
 */
package androidx.compose.foundation;

import A.k0_2;

import app.effects.DefaultIndication;
import app.effects.IndicationFactory;
import app.effects.IndicationWrapper;

import E.i_2;

import U.P0_2;

import app.ui.Modifier2;

import g0.j_2;

public abstract class d_2 {
    public static final P0_2 a = new P0_2(DefaultIndication.INSTANCE);

    public static final Modifier2 a(Modifier2 modifier, i_2 interactionSource, k0_2 indication) {
        // A null indication returns the modifier unchanged rather than appending an empty element.
        if (indication == null) {
            return modifier;
        }
        if (indication instanceof IndicationFactory) {
            return modifier.then(new IndicationModifierElement(interactionSource, (IndicationFactory) indication));
        }
        // Any other indication type is wrapped in an IndicationWrapper tagged 0, together with the
        // interaction source.
        return modifier.then(new j_2(new IndicationWrapper(0, indication, interactionSource)));
    }
}
