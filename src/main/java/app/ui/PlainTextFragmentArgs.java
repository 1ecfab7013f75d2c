/*
 * Navigation directions for a fixed action carrying a required title and a nullable text. Both are
 * stored in a map even when text is null, so getArguments writes both keys, the text possibly as
 * null. equals compares the presence and value of each argument in turn. hashCode mixes the two
 * string hashes with the action id.
 */
package app.ui;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

public final class PlainTextFragmentArgs implements NavDirections {
	public final HashMap arguments = new HashMap();

	@SuppressWarnings("unchecked")
	public PlainTextFragmentArgs(String title, String text) {
		// Only title is checked. A null text is still put, so containsKey("text") is true for a
		// constructed instance.
		if (title == null) {
			throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
		}
		this.arguments.put("title", title);
		this.arguments.put("text", text);
	}

	@Override
	@SuppressWarnings("unchecked")
	public final int getActionId() {
		return 2131296368;
	}

	@SuppressWarnings("unchecked")
	public final String getText() {
		return (String) this.arguments.get("text");
	}

	@SuppressWarnings("unchecked")
	public final String getTitle() {
		return (String) this.arguments.get("title");
	}

	@Override
	@SuppressWarnings("unchecked")
	public final boolean equals(Object obj) {
		// z starts true and is cleared by either kind of text mismatch; the title checks return
		// early instead.
		boolean z = true;
		if (this == obj) {
			return true;
		}
		if (obj == null || PlainTextFragmentArgs.class != obj.getClass()) {
			return false;
		}
		PlainTextFragmentArgs plainTextFragmentArgs = (PlainTextFragmentArgs) obj;
		if (this.arguments.containsKey("title") != plainTextFragmentArgs.arguments.containsKey("title")) {
			return false;
		}
		if (getTitle() == null ? plainTextFragmentArgs.getTitle() != null : !getTitle().equals(plainTextFragmentArgs.getTitle())) {
			return false;
		}
		if (this.arguments.containsKey("text") != plainTextFragmentArgs.arguments.containsKey("text")) {
			z = false;
		} else if (getText() == null ? plainTextFragmentArgs.getText() != null : !getText().equals(plainTextFragmentArgs.getText())) {
			z = false;
		}
		return z;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final Bundle getArguments() {
		Bundle bundle = new Bundle();
		if (this.arguments.containsKey("title")) {
			bundle.putString("title", (String) this.arguments.get("title"));
		}
		if (this.arguments.containsKey("text")) {
			bundle.putString("text", (String) this.arguments.get("text"));
		}
		return bundle;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final int hashCode() {
		// Null strings hash as 0. For a null text the result is ((h(title) + 31) * 31 + 0) * 31 +
		// actionId.
		return ((((getTitle() != null ? getTitle().hashCode() : 0) + 31) * 31) + (getText() != null ? getText().hashCode() : 0)) * 31 + getActionId();
	}

	@Override
	@SuppressWarnings("unchecked")
	public final String toString() {
		return "ActionNewsFragmentToPlainTextFragment(actionId=" + getActionId() + "){title=" + getTitle() + ", text=" + getText() + "}";
	}
}
