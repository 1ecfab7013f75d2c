/*
 * Navigation directions for a fixed action that carry a url, a title and a share flag. The values
 * are held in a map and copied into a Bundle by getArguments. The constructor requires the url and
 * fills the title with a fixed string and enableShare with false, so the constructor sets all
 * three keys. equals, hashCode and toString all read the same map. Two instances are therefore
 * equal when the presence and the values of all three arguments match.
 */
package app.ui;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

public final class BindSiteWebViewFragmentArgs implements NavDirections {
	/**
	 * Public and raw-typed, keyed by argument name; the getters cast values back to String or
	 * Boolean.
	 */
	public final HashMap arguments = new HashMap();

	@SuppressWarnings("unchecked")
	public BindSiteWebViewFragmentArgs(String url) {
		// Failing fast here keeps getUrl and getArguments from ever seeing a null url put by the
		// constructor.
		if (url == null) {
			throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
		}
		this.arguments.put("url", url);
		this.arguments.put("title", "登入");
		this.arguments.put("enableShare", false);
	}

	@Override
	@SuppressWarnings("unchecked")
	public final int getActionId() {
		return 2131296325;
	}

	@SuppressWarnings("unchecked")
	public final boolean getEnableShare() {
		// Unboxes the stored Boolean; an enableShare entry missing from the map would throw
		// NullPointerException here.
		return ((Boolean) this.arguments.get("enableShare")).booleanValue();
	}

	@SuppressWarnings("unchecked")
	public final String getTitle() {
		return (String) this.arguments.get("title");
	}

	@SuppressWarnings("unchecked")
	public final String getUrl() {
		return (String) this.arguments.get("url");
	}

	@Override
	@SuppressWarnings("unchecked")
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The class check rejects null and any other type before the cast.
		if (obj != null && BindSiteWebViewFragmentArgs.class == obj.getClass()) {
			BindSiteWebViewFragmentArgs bindSiteWebViewFragmentArgs = (BindSiteWebViewFragmentArgs) obj;
			if (this.arguments.containsKey("url") != bindSiteWebViewFragmentArgs.arguments.containsKey("url")) {
				return false;
			}
			if (getUrl() == null ? bindSiteWebViewFragmentArgs.getUrl() != null : !getUrl().equals(bindSiteWebViewFragmentArgs.getUrl())) {
				return false;
			}
			if (this.arguments.containsKey("title") != bindSiteWebViewFragmentArgs.arguments.containsKey("title")) {
				return false;
			}
			if (getTitle() == null ? bindSiteWebViewFragmentArgs.getTitle() != null : !getTitle().equals(bindSiteWebViewFragmentArgs.getTitle())) {
				return false;
			}
			// enableShare must match in both presence and value.
			return this.arguments.containsKey("enableShare") == bindSiteWebViewFragmentArgs.arguments.containsKey("enableShare") && getEnableShare() == bindSiteWebViewFragmentArgs.getEnableShare();
		}
		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final Bundle getArguments() {
		Bundle bundle = new Bundle();
		// Each key is copied only when present, using the Bundle setter that matches the stored
		// value's type.
		if (this.arguments.containsKey("url")) {
			bundle.putString("url", (String) this.arguments.get("url"));
		}
		if (this.arguments.containsKey("title")) {
			bundle.putString("title", (String) this.arguments.get("title"));
		}
		if (this.arguments.containsKey("enableShare")) {
			bundle.putBoolean("enableShare", ((Boolean) this.arguments.get("enableShare")).booleanValue());
		}
		return bundle;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final int hashCode() {
		// Chain with multiplier 31, where h is hashCode and a null string hashes to 0: ((((h(url)
		// + 31) * 31 + h(title)) * 31 + (enableShare ? 1 : 0)) * 31) + actionId.
		return (((((((getUrl() != null ? getUrl().hashCode() : 0) + 31) * 31) + (getTitle() != null ? getTitle().hashCode() : 0)) * 31) + (getEnableShare() ? 1 : 0)) * 31) + getActionId();
	}

	@Override
	@SuppressWarnings("unchecked")
	public final String toString() {
		return "ActionBindSiteCommonLibraryFragmentToWebViewFragmentForBindSite(actionId=" + getActionId() + "){url=" + getUrl() + ", title=" + getTitle() + ", enableShare=" + getEnableShare() + "}";
	}
}
