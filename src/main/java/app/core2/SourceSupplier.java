/*
 * Passes the wrapped Source to a_2.Q and returns the result. Both kinds take the identical call,
 * so kind does not change the outcome.
 */
package app.core2;

import app.render.Source;

import android.support.v4.media.session.a_2;

import app.function.NullaryFunction;

public final class SourceSupplier implements NullaryFunction {
    public final int kind;
    public final Source source;

    public SourceSupplier(Source source, int i) {
        this.kind = i;
        this.source = source;
    }

    @Override // app.function.NullaryFunction
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return a_2.Q(this.source);
            default:
                return a_2.Q(this.source);
        }
    }
}
