package app.ui;

/**
 * Abstract holder. The static field keeps one shared lambda instance.
 */
public abstract class WebViewComposables {
    // Composable lambda cached under its compose group key.
    public static final c0.a_2 cancelButtonLambda = new c0.a_2(-827649153, ComposeButtonLambda.CANCEL_BUTTON, false);
}
