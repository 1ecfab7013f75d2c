/*
 * The same table as CaptchaProviderOrdinals, but with TURNSTILE as case 1 and CUSTOM as case 2.
 * ConfigLoadStep switches on this table, so renumbering changes which branch each provider takes.
 */
package app.book;

import tw.zallevia.voler.enums.CaptchaProvider;

public abstract class CaptchaProviderOrdinalsAlt {
	// Switch case index per CaptchaProvider ordinal
	public static final int[] $EnumSwitchMapping$0;

	static {
		int[] mapping = new int[CaptchaProvider.values().length];
		try {
			mapping[CaptchaProvider.TURNSTILE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			mapping[CaptchaProvider.CUSTOM.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			mapping[CaptchaProvider.DISABLED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		$EnumSwitchMapping$0 = mapping;
	}
}
