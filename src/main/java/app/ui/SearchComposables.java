package app.ui;

/**
 * Abstract holder. Each static field wraps one lambda under a distinct key, so reads always return
 * the same instance.
 */
public abstract class SearchComposables {
    // Composable lambdas cached under their compose group keys.
    public static final kotlin.jvm.functions.Function3 deleteAllLambda = ComposeButtonLambda.DELETE_ALL; // group key 212162725: the Kotlin lambda is its own ComposableLambda
    public static final kotlin.jvm.functions.Function3 animatedVisibilityLambda = ComposeButtonLambda.ANIMATED_VISIBILITY; // group key 280437832: the Kotlin lambda is its own ComposableLambda
    public static final kotlin.jvm.functions.Function3 deleteLambda = ComposeButtonLambda.DELETE; // group key -1218459284: the Kotlin lambda is its own ComposableLambda
    public static final kotlin.jvm.functions.Function3 cancelLambda = ComposeButtonLambda.CANCEL; // group key -1758888790: the Kotlin lambda is its own ComposableLambda
    public static final androidx.compose.runtime.internal.ComposableLambda deleteAllDownloadsPromptLambda = androidx.compose.runtime.internal.ComposableLambdaKt.composableLambdaInstance(-1394171835, false, ComposeLambda.DELETE_ALL_DOWNLOADS_PROMPT);
}
