/*
 * Navigation directions for a fixed action carrying one required book id. The id is stored in a
 * map and copied into a Bundle under the key "bookId". Equality compares the key's presence and
 * the id's value; the hash mixes the id's hash with the action id.
 */
package app.ui;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

public final class BookFragmentArgs implements NavDirections {
	public final HashMap arguments = new HashMap();

	@SuppressWarnings("unchecked")
	public BookFragmentArgs(String bookId) {
		// A null id fails with IllegalArgumentException before anything is stored.
		if (bookId == null) {
			throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
		}
		this.arguments.put("bookId", bookId);
	}

	@Override
	@SuppressWarnings("unchecked")
	public final int getActionId() {
		return 2131296372;
	}

	@SuppressWarnings("unchecked")
	public final String getBookId() {
		return (String) this.arguments.get("bookId");
	}

	@Override
	@SuppressWarnings("unchecked")
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj != null && BookFragmentArgs.class == obj.getClass()) {
			BookFragmentArgs bookFragmentArgs = (BookFragmentArgs) obj;
			if (this.arguments.containsKey("bookId") != bookFragmentArgs.arguments.containsKey("bookId")) {
				return false;
			}
			return getBookId() == null ? bookFragmentArgs.getBookId() == null : getBookId().equals(bookFragmentArgs.getBookId());
		}
		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final Bundle getArguments() {
		Bundle bundle = new Bundle();
		if (this.arguments.containsKey("bookId")) {
			bundle.putString("bookId", (String) this.arguments.get("bookId"));
		}
		return bundle;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final int hashCode() {
		// Example: a null id would give (31 + 0) * 31 + actionId; otherwise the id's hash replaces
		// the 0.
		return ((31) + (getBookId() != null ? getBookId().hashCode() : 0)) * 31 + getActionId();
	}

	@Override
	@SuppressWarnings("unchecked")
	public final String toString() {
		return "ActionSearchFragmentToBookFragment(actionId=" + getActionId() + "){bookId=" + getBookId() + "}";
	}
}
