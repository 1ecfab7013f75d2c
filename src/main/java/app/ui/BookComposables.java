package app.ui;

/**
 * Abstract holder mixing ComposeLambda and ComposeButtonLambda constants. Each field is one shared
 * instance under its own key.
 */
public abstract class BookComposables {
    // Composable lambdas cached under their compose group keys.
    public static final androidx.compose.runtime.internal.ComposableLambda emptyContentLambda = androidx.compose.runtime.internal.ComposableLambdaKt.composableLambdaInstance(-67419012, false, ComposeLambda.EMPTY_CONTENT);
    public static final kotlin.jvm.functions.Function3 syncNowLambda = ComposeButtonLambda.SYNC_NOW; // group key 1842155265: the Kotlin lambda is its own ComposableLambda
    public static final androidx.compose.runtime.internal.ComposableLambda secondEmptyContentLambda = androidx.compose.runtime.internal.ComposableLambdaKt.composableLambdaInstance(-519871867, false, ComposeLambda.SECOND_EMPTY_CONTENT);
    public static final kotlin.jvm.functions.Function3 fileManagerLambda = ComposeButtonLambda.FILE_MANAGER; // group key 206145488: the Kotlin lambda is its own ComposableLambda
    public static final androidx.compose.runtime.internal.ComposableLambda thirdEmptyContentLambda = androidx.compose.runtime.internal.ComposableLambdaKt.composableLambdaInstance(-729411124, false, ComposeLambda.THIRD_EMPTY_CONTENT);
}
