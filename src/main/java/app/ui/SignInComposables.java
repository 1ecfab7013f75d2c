package app.ui;

/**
 * Abstract holder. The static field keeps one shared lambda instance.
 */
public abstract class SignInComposables {
    // Composable lambda cached under its compose group key.
    public static final c0.a_2 recheckLambda = new c0.a_2(2105664109, ComposeButtonLambda.RECHECK, false);
}
