package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.navigation.NavController;
import app.compose.RestartLambda;

public final class ContentHolder {
    public static final ContentHolder instance = new ContentHolder();

    public final void Content(NavController navController, Composer composer, int changed) {
        composer = composer.startRestartGroup(859844641);
        // navController takes no part in the skip test. Either way, a RestartLambda with kind 10 is
        // attached when the scope exists.
        if ((changed & 1) == 0 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            OptionScreenContentKt.OtherSection(navController, composer, 0);
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new RestartLambda(this, navController, changed, 10));
        }
    }
}
