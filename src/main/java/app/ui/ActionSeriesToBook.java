/*
 * Represents a navigation action to a book screen with one required book id argument. It is built
 * the same way as the publisher action but has its own action id. The id is validated in the
 * constructor, kept in the values map, and exported into a Bundle by getArguments. equals,
 * hashCode and toString read the id back through getBookId.
 */
package app.ui;

import android.os.Bundle;

import java.util.HashMap;

import androidx.navigation.NavDirections;

public final class ActionSeriesToBook implements NavDirections {
    public final HashMap values = new HashMap();

    /**
     * Throws IllegalArgumentException on a null bookId instead of storing it.
     */
    public ActionSeriesToBook(String bookId) {
        if (bookId != null) {
            this.values.put("bookId", bookId);
            return;
        }
        throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
    }

    public final String getBookId() {
        return (String) this.values.get("bookId");
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        // Because getClass() must match first, an instance of another action class with the same
        // bookId is never equal to this one.
        ActionSeriesToBook that = (ActionSeriesToBook) object;
        if (this.values.containsKey("bookId") != that.values.containsKey("bookId")) {
            return false;
        }
        if (getBookId() == null ? that.getBookId() != null : !getBookId().equals(that.getBookId())) {
            return false;
        }
        return true;
    }

    @Override
    public final int getActionId() {
        return 2131296334;
    }

    @Override
    public final Bundle getArguments() {
        // The Bundle key is the same "bookId" string used in the values map.
        Bundle __outBundle = new Bundle();
        if (this.values.containsKey("bookId")) {
            __outBundle.putString("bookId", (String) this.values.get("bookId"));
        }
        return __outBundle;
    }

    @Override
    public final int hashCode() {
        return ((31) + (getBookId() != null ? getBookId().hashCode() : 0)) * 31 + 2131296334;
    }

    @Override
    public final String toString() {
        return "ActionBookSeriesFragmentToBookFragment(actionId=" + 2131296334 + "){bookId=" + getBookId() + "}";
    }
}
