package app.ui;

/**
 * Abstract holder mixing ComposeLambda and ComposeButtonLambda constants. Each field is one shared
 * instance under its own key.
 */
public abstract class BookComposables {
    // Composable lambdas cached under their compose group keys.
    public static final c0.a_2 emptyContentLambda = new c0.a_2(-67419012, ComposeLambda.EMPTY_CONTENT, false);
    public static final c0.a_2 syncNowLambda = new c0.a_2(1842155265, ComposeButtonLambda.SYNC_NOW, false);
    public static final c0.a_2 secondEmptyContentLambda = new c0.a_2(-519871867, ComposeLambda.SECOND_EMPTY_CONTENT, false);
    public static final c0.a_2 fileManagerLambda = new c0.a_2(206145488, ComposeButtonLambda.FILE_MANAGER, false);
    public static final c0.a_2 thirdEmptyContentLambda = new c0.a_2(-729411124, ComposeLambda.THIRD_EMPTY_CONTENT, false);
}
