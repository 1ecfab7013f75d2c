/*
 * A single shared instance of CaptchaStateBase that has no fields of its own.
 */
package app.book;

public final class CaptchaStateNone extends CaptchaStateBase {
	public static final CaptchaStateNone INSTANCE = new CaptchaStateNone();
}
