/*
 * Builds modifier chains for background, click, semantics-only click, combined click and hover by
 * appending element objects with then. The click builder picks one of three shapes based on the
 * indication's type. The c and d helpers resolve defaulted arguments from a bit mask before
 * building.
 */
package androidx.compose.foundation;

import A.k0_2;

import E.i_2;

import M0.f_2;

import app.effects.ClickableSemantics;
import app.effects.IndicationFactory;

import app.function.NullaryFunction;

import app.ui.ComposedModifierFactory;
import app.ui.ComposedModifiers;
import app.ui.Modifier2;

import g0.j_2;

import n0.M_2;

public abstract class a_2 {
    public static final Modifier2 a(Modifier2 modifier, long color, M_2 shape) {
        return modifier.then(new BackgroundElement(color, shape));
    }

    public static final Modifier2 b(Modifier2 modifier, i_2 interactionSource, k0_2 indication, boolean enabled, String onClickLabel, f_2 role, NullaryFunction onClick) {
        Modifier2 clickableElement;
        // An IndicationFactory goes straight into the click element; a null indication builds the
        // element with no indication at all.
        if (indication instanceof IndicationFactory) {
            clickableElement = new ClickableElement(interactionSource, (IndicationFactory) indication, enabled, onClickLabel, role, onClick);
        } else if (indication == null) {
            clickableElement = new ClickableElement(interactionSource, null, enabled, onClickLabel, role, onClick);
        } else {
            // Any other indication needs composition. With an interaction source, d_2.a attaches
            // the indication ahead of the click element. Without one, b_2 builds the whole
            // modifier lazily inside composed.
            ComposedModifierFactory composedModifierFactory = ComposedModifierFactory.INSTANCE;
            clickableElement = interactionSource != null ? d_2.a(composedModifierFactory, interactionSource, indication).then(new ClickableElement(interactionSource, null, enabled, onClickLabel, role, onClick)) : ComposedModifiers.composed(composedModifierFactory, new b_2(indication, enabled, onClickLabel, role, onClick));
        }
        return modifier.then(clickableElement);
    }

    public static Modifier2 c(Modifier2 modifier, i_2 interactionSource, k0_2 indication, boolean enabled, f_2 role, NullaryFunction onClick, int mask) {
        // Mask bits mark defaulted arguments: bit 4 forces enabled to true and bit 16 clears role,
        // so mask 20 resets both. onClickLabel always reaches b as null.
        if ((mask & 4) != 0) {
            enabled = true;
        }
        if ((mask & 16) != 0) {
            role = null;
        }
        return b(modifier, interactionSource, indication, enabled, null, role, onClick);
    }

    public static Modifier2 d(Modifier2 modifier, boolean enabled, String onClickLabel, NullaryFunction onClick, int mask) {
        // Bit 1 defaults enabled to true and bit 2 clears the label. Only click semantics are
        // attached here, with no indication or interaction source.
        if ((mask & 1) != 0) {
            enabled = true;
        }
        if ((mask & 2) != 0) {
            onClickLabel = null;
        }
        return modifier.then(new j_2(new ClickableSemantics(onClick, onClickLabel, enabled)));
    }

    public static final Modifier2 e(Modifier2 modifier, i_2 interactionSource, NullaryFunction onClick) {
        return modifier.then(new CombinedClickableElement(interactionSource, onClick));
    }

    public static final Modifier2 f(Modifier2 modifier, i_2 interactionSource) {
        return modifier.then(new HoverableElement(interactionSource));
    }
}
