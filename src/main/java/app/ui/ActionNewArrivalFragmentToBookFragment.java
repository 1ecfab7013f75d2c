/*
 * Navigation action toward the book screen that carries one string argument, bookId. The
 * constructor validates it and stores it in the map, getArguments copies it into a new Bundle, and
 * equals, hashCode and toString read it back through getBookId.
 */
package app.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashMap;

import tw.zallevia.voler.R;

/**
 * Navigation action to the book screen carrying one required, non-null bookId. getActionId() gives the
 * action's resource id.
 */
public final class ActionNewArrivalFragmentToBookFragment implements androidx.navigation.NavDirections {

    public final HashMap arguments = new HashMap();

    public ActionNewArrivalFragmentToBookFragment(@NonNull String bookId) {
        // The null check runs before the put, so a rejected call leaves no instance behind.
        if (bookId == null) {
            throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
        }
        arguments.put("bookId", bookId);
    }

    @NonNull
    public String getBookId() {
        return (String) arguments.get("bookId");
    }

    @NonNull
    @Override
    public Bundle getArguments() {
        Bundle __result = new Bundle();
        // The key is present after construction unless it was removed through the public map, in
        // which case an empty Bundle is returned.
        if (arguments.containsKey("bookId")) {
            String bookId = (String) arguments.get("bookId");
            __result.putString("bookId", bookId);
        }
        return __result;
    }

    @Override
    public int getActionId() {
        return R.id.action_newArrivalFragment_to_bookFragment;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ActionNewArrivalFragmentToBookFragment that = (ActionNewArrivalFragmentToBookFragment) object;
        // Presence is compared first, then the value, so two separate instances with the same
        // bookId are equal.
        if (arguments.containsKey("bookId") != that.arguments.containsKey("bookId")) {
            return false;
        }
        if (getBookId() != null ? !getBookId().equals(that.getBookId()) : that.getBookId() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Example: bookId "a" (hash 97) gives 31*1+97=128, then 31*128=3968 plus the action id.
        result = 31 * result + (getBookId() != null ? getBookId().hashCode() : 0);
        result = 31 * result + getActionId();
        return result;
    }

    @Override
    public String toString() {
        return "ActionNewArrivalFragmentToBookFragment(actionId=" + getActionId() + "){"
                + "bookId=" + getBookId()
                + "}";
    }
}
