package app.compose;

import androidx.compose.runtime.Composer;

/**
 * Composable calls with an explicit composer for the decompiled Kotlin content lambdas, which are
 * not composable functions themselves and so can't call a composable directly.
 */
public final class ComposerCalls {
    private ComposerCalls() {
    }

    public static void text(String text, long color, Composer composer, int changed) {
        MaterialCalls.text(text, null, color, null, composer, changed);
    }
}
