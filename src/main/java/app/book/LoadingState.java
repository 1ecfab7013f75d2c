/*
 * A single shared marker state; LibraryViewModel tests for it with instanceof to avoid launching a
 * second load.
 */
package app.book;

public final class LoadingState extends CaptchaStateBase {

    public static final LoadingState instance = new LoadingState();
}
