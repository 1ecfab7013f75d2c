/*
 * A single shared instance of CaptchaEventBase that has no fields of its own.
 */
package app.book;

public final class CaptchaEventNone extends CaptchaEventBase {
	public static final CaptchaEventNone INSTANCE = new CaptchaEventNone();
}
