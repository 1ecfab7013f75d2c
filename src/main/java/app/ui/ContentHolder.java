package app.ui;

import app.compose.RestartLambda;

public final class ContentHolder {
    public static final ContentHolder instance = new ContentHolder();

    public final void Content(d2.E_2 navController, U.o_2 composer, int changed) {
        composer.T(859844641);
        // Only N() is reached here. Either way, a RestartLambda with kind 10 is attached when the
        // scope exists.
        if ((changed & 1) == 0 && composer.z()) {
            composer.N();
        }
        U.k0_2 scope = composer.s();
        if (scope != null) {
            scope.d = new RestartLambda(this, navController, changed, 10);
        }
    }
}
