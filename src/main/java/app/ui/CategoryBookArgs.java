/*
 * Passes one required book id from the category book screen to the book screen as a navigation
 * action. The constructor stores the id under the "bookId" key of a map, and getArguments copies
 * that entry into a Bundle for the navigation component. Equality, hashing and the text form all
 * read the same map entry, so two instances match exactly when their ids match.
 */
package app.ui;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import tw.zallevia.voler.R;

public final class CategoryBookArgs implements NavDirections {

    /**
     * Arguments keyed by their bundle key names. The constructor either stores "bookId" or throws,
     * so every built instance holds that key.
     */
    public final HashMap values;

    public CategoryBookArgs(String str) {
        HashMap hashMap = new HashMap();
        this.values = hashMap;
        // A null id is rejected before anything is stored, so getBookId never returns null on a
        // built instance.
        if (str == null) {
            throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
        }
        hashMap.put("bookId", str);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || CategoryBookArgs.class != obj.getClass()) {
            return false;
        }
        CategoryBookArgs categoryBookArgs = (CategoryBookArgs) obj;
        if (this.values.containsKey("bookId") != categoryBookArgs.values.containsKey("bookId")) {
            return false;
        }
        return getBookId() == null ? categoryBookArgs.getBookId() == null : getBookId().equals(categoryBookArgs.getBookId());
    }

    @Override
    public final int getActionId() {
        return R.id.action_category_book_fragment_to_book_fragment;
    }

    @Override
    public final Bundle getArguments() {
        Bundle bundle = new Bundle();
        if (this.values.containsKey("bookId")) {
            bundle.putString("bookId", (String) this.values.get("bookId"));
        }
        return bundle;
    }

    public final String getBookId() {
        return (String) this.values.get("bookId");
    }

    public final int hashCode() {
        // Computed as (31 + id hash) * 31 + action id. For example, an id hash of 1 gives 32 * 31
        // = 992, plus the action id.
        return ((31 + (getBookId() != null ? getBookId().hashCode() : 0)) * 31) + R.id.action_category_book_fragment_to_book_fragment;
    }

    public final String toString() {
        return "ActionCategoryBookFragmentToBookFragment(actionId=" + R.id.action_category_book_fragment_to_book_fragment + "){bookId=" + getBookId() + "}";
    }
}
