/*
 * Navigation directions for a fixed action carrying a site id, a news id and a subject, plus an
 * optional color that the constructor never sets. Arguments live in a map. getArguments copies the
 * present ones into a Bundle and always writes a color key, null when absent. equals checks the
 * presence and value of every argument, color included, while hashCode treats a missing color the
 * same as a null one.
 */
package app.ui;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

public final class NewsBodyFragmentArgs2 implements NavDirections {
	public final HashMap arguments = new HashMap();

	@SuppressWarnings("unchecked")
	public NewsBodyFragmentArgs2(String siteId, int newsId, String subject) {
		// Both string arguments are required; a null subject throws only after siteId and newsId
		// have been stored.
		if (siteId == null) {
			throw new IllegalArgumentException("Argument \"siteId\" is marked as non-null but was passed a null value.");
		}
		this.arguments.put("siteId", siteId);
		this.arguments.put("newsId", newsId);
		if (subject == null) {
			throw new IllegalArgumentException("Argument \"subject\" is marked as non-null but was passed a null value.");
		}
		this.arguments.put("subject", subject);
	}

	@Override
	@SuppressWarnings("unchecked")
	public final int getActionId() {
		return 2131296367;
	}

	@SuppressWarnings("unchecked")
	public final String getColor() {
		// Returns null when no color entry exists, which is the case right after construction.
		return (String) this.arguments.get("color");
	}

	@SuppressWarnings("unchecked")
	public final int getNewsId() {
		return ((Integer) this.arguments.get("newsId")).intValue();
	}

	@SuppressWarnings("unchecked")
	public final String getSiteId() {
		return (String) this.arguments.get("siteId");
	}

	@SuppressWarnings("unchecked")
	public final String getSubject() {
		return (String) this.arguments.get("subject");
	}

	@Override
	@SuppressWarnings("unchecked")
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj != null && NewsBodyFragmentArgs2.class == obj.getClass()) {
			NewsBodyFragmentArgs2 newsBodyFragmentArgs2 = (NewsBodyFragmentArgs2) obj;
			if (this.arguments.containsKey("siteId") != newsBodyFragmentArgs2.arguments.containsKey("siteId")) {
				return false;
			}
			if (getSiteId() == null ? newsBodyFragmentArgs2.getSiteId() == null : getSiteId().equals(newsBodyFragmentArgs2.getSiteId())) {
				if (this.arguments.containsKey("newsId") != newsBodyFragmentArgs2.arguments.containsKey("newsId")) {
					return false;
				}
				if (getNewsId() != newsBodyFragmentArgs2.getNewsId()) {
					return false;
				}
				if (this.arguments.containsKey("subject") != newsBodyFragmentArgs2.arguments.containsKey("subject")) {
					return false;
				}
				if (getSubject() == null ? newsBodyFragmentArgs2.getSubject() == null : getSubject().equals(newsBodyFragmentArgs2.getSubject())) {
					// color is compared by presence first, then by null-safe value. Two instances
					// built only by the constructor both lack it, so they pass this check.
					return this.arguments.containsKey("color") != newsBodyFragmentArgs2.arguments.containsKey("color") ? false : getColor() == null ? newsBodyFragmentArgs2.getColor() == null : getColor().equals(newsBodyFragmentArgs2.getColor());
				}
				return false;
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
		if (this.arguments.containsKey("newsId")) {
			bundle.putInt("newsId", ((Integer) this.arguments.get("newsId")).intValue());
		}
		if (this.arguments.containsKey("subject")) {
			bundle.putString("subject", (String) this.arguments.get("subject"));
		}
		// Unlike the other keys, color is written even when absent, so the receiving Bundle always
		// contains the key, possibly with a null value.
		if (this.arguments.containsKey("color")) {
			bundle.putString("color", (String) this.arguments.get("color"));
		} else {
			bundle.putString("color", null);
		}
		return bundle;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final int hashCode() {
		int siteHash = ((getSiteId() != null ? getSiteId().hashCode() : 0) + 31) * 31;
		// Continues the 31-multiplier chain over newsId, subject and color; a missing color adds
		// 0, the same as a null one.
		return ((((getNewsId() + siteHash) * 31 + (getSubject() != null ? getSubject().hashCode() : 0)) * 31) + (getColor() != null ? getColor().hashCode() : 0)) * 31 + getActionId();
	}

	@Override
	@SuppressWarnings("unchecked")
	public final String toString() {
		return "ActionNewsFragmentToNewsBodyFragment(actionId=" + getActionId() + "){siteId=" + getSiteId() + ", newsId=" + getNewsId() + ", subject=" + getSubject() + ", color=" + getColor() + "}";
	}
}
