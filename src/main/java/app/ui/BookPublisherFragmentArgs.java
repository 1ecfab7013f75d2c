/*
 * Navigation directions for a fixed action that carry a site id, a numeric publisher id and a
 * publisher name. The constructor stores them in a map and rejects null strings. getArguments then
 * writes two strings and one int to the Bundle under the same keys. equals checks presence, then
 * value, for siteId, then publisherId, then publisherName, and returns false at the first
 * mismatch. hashCode folds the same three values, with the action id last.
 */
package app.ui;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

public final class BookPublisherFragmentArgs implements NavDirections {
	public final HashMap arguments = new HashMap();

	@SuppressWarnings("unchecked")
	public BookPublisherFragmentArgs(String siteId, int publisherId, String publisherName) {
		// siteId is checked before anything is stored. A null publisherName is caught only after
		// siteId and publisherId are already in the map, but the thrown exception abandons the
		// object.
		if (siteId == null) {
			throw new IllegalArgumentException("Argument \"siteId\" is marked as non-null but was passed a null value.");
		}
		this.arguments.put("siteId", siteId);
		this.arguments.put("publisherId", publisherId);
		if (publisherName == null) {
			throw new IllegalArgumentException("Argument \"publisherName\" is marked as non-null but was passed a null value.");
		}
		this.arguments.put("publisherName", publisherName);
	}

	@Override
	@SuppressWarnings("unchecked")
	public final int getActionId() {
		return 2131296373;
	}

	@SuppressWarnings("unchecked")
	public final int getPublisherId() {
		// publisherId is autoboxed to Integer when put, so the cast back holds; a missing entry
		// would throw on unboxing.
		return ((Integer) this.arguments.get("publisherId")).intValue();
	}

	@SuppressWarnings("unchecked")
	public final String getPublisherName() {
		return (String) this.arguments.get("publisherName");
	}

	@SuppressWarnings("unchecked")
	public final String getSiteId() {
		return (String) this.arguments.get("siteId");
	}

	@Override
	@SuppressWarnings("unchecked")
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj != null && BookPublisherFragmentArgs.class == obj.getClass()) {
			BookPublisherFragmentArgs bookPublisherFragmentArgs = (BookPublisherFragmentArgs) obj;
			if (this.arguments.containsKey("siteId") != bookPublisherFragmentArgs.arguments.containsKey("siteId")) {
				return false;
			}
			// Equal site ids fall through to the remaining checks; unequal ones reach the return
			// false below.
			if (getSiteId() == null ? bookPublisherFragmentArgs.getSiteId() == null : getSiteId().equals(bookPublisherFragmentArgs.getSiteId())) {
				if (this.arguments.containsKey("publisherId") != bookPublisherFragmentArgs.arguments.containsKey("publisherId")) {
					return false;
				}
				if (getPublisherId() != bookPublisherFragmentArgs.getPublisherId()) {
					return false;
				}
				if (this.arguments.containsKey("publisherName") != bookPublisherFragmentArgs.arguments.containsKey("publisherName")) {
					return false;
				}
				return getPublisherName() == null ? bookPublisherFragmentArgs.getPublisherName() == null : getPublisherName().equals(bookPublisherFragmentArgs.getPublisherName());
			}
			return false;
		}
		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final Bundle getArguments() {
		Bundle bundle = new Bundle();
		if (this.arguments.containsKey("siteId")) {
			bundle.putString("siteId", (String) this.arguments.get("siteId"));
		}
		if (this.arguments.containsKey("publisherId")) {
			bundle.putInt("publisherId", ((Integer) this.arguments.get("publisherId")).intValue());
		}
		if (this.arguments.containsKey("publisherName")) {
			bundle.putString("publisherName", (String) this.arguments.get("publisherName"));
		}
		return bundle;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final int hashCode() {
		// siteHash = (h(siteId) + 31) * 31, then ((siteHash + publisherId) * 31 + h(name)) * 31 +
		// actionId. Example with null strings and publisherId 5: siteHash = 961, (966 * 31 + 0) *
		// 31 = 928326, plus actionId.
		int siteHash = ((getSiteId() != null ? getSiteId().hashCode() : 0) + 31) * 31;
		return (((getPublisherId() + siteHash) * 31) + (getPublisherName() != null ? getPublisherName().hashCode() : 0)) * 31 + getActionId();
	}

	@Override
	@SuppressWarnings("unchecked")
	public final String toString() {
		return "ActionSearchFragmentToBookPublisherFragment(actionId=" + getActionId() + "){siteId=" + getSiteId() + ", publisherId=" + getPublisherId() + ", publisherName=" + getPublisherName() + "}";
	}
}
