package app.ui;

/**
 * Abstract holder. The static field keeps one shared lambda instance.
 */
public abstract class SignInComposables {
    // Composable lambda cached under its compose group key.
    public static final kotlin.jvm.functions.Function3 recheckLambda = ComposeButtonLambda.RECHECK; // group key 2105664109: the Kotlin lambda is its own ComposableLambda
}
