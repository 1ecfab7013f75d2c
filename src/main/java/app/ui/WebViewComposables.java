package app.ui;

/**
 * Abstract holder. The static field keeps one shared lambda instance.
 */
public abstract class WebViewComposables {
    // Composable lambda cached under its compose group key.
    public static final kotlin.jvm.functions.Function3 cancelButtonLambda = ComposeButtonLambda.CANCEL_BUTTON; // group key -827649153: the Kotlin lambda is its own ComposableLambda
}
