package app.ui;

/**
 * Abstract holder. Each static field wraps one lambda under a distinct key, so reads always return
 * the same instance.
 */
public abstract class SearchComposables {
    // Composable lambdas cached under their compose group keys.
    public static final c0.a_2 deleteAllLambda = new c0.a_2(212162725, ComposeButtonLambda.DELETE_ALL, false);
    public static final c0.a_2 animatedVisibilityLambda = new c0.a_2(280437832, ComposeButtonLambda.ANIMATED_VISIBILITY, false);
    public static final c0.a_2 deleteLambda = new c0.a_2(-1218459284, ComposeButtonLambda.DELETE, false);
    public static final c0.a_2 cancelLambda = new c0.a_2(-1758888790, ComposeButtonLambda.CANCEL, false);
    public static final c0.a_2 deleteAllDownloadsPromptLambda = new c0.a_2(-1394171835, ComposeLambda.DELETE_ALL_DOWNLOADS_PROMPT, false);
}
