/*
 * Represents a navigation action to a category book screen that needs two strings, a category id
 * and a display name. The constructor validates both and stores them in the values map.
 * getArguments copies each one that is present into a Bundle. equals compares presence and value
 * key by key, and hashCode and toString read the same two values.
 */
package app.ui;

import android.os.Bundle;

import java.util.HashMap;

import androidx.navigation.NavDirections;

public final class ActionToCategoryBook implements NavDirections {
    public final HashMap values = new HashMap();

    /**
     * categoryId is checked first, so when both arguments are null the exception names categoryId.
     * categoryName is only checked once categoryId is known to be non-null.
     */
    public ActionToCategoryBook(String categoryId, String categoryName) {
        if (categoryId != null) {
            this.values.put("categoryId", categoryId);
            if (categoryName != null) {
                this.values.put("categoryName", categoryName);
                return;
            }
            throw new IllegalArgumentException("Argument \"categoryName\" is marked as non-null but was passed a null value.");
        }
        throw new IllegalArgumentException("Argument \"categoryId\" is marked as non-null but was passed a null value.");
    }

    public final String getCategoryId() {
        return (String) this.values.get("categoryId");
    }

    public final String getCategoryName() {
        return (String) this.values.get("categoryName");
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        // Compares the two keys in the same order as the constructor stores them. For each key,
        // presence is checked before value, so a missing key and a present key never count as
        // equal.
        ActionToCategoryBook that = (ActionToCategoryBook) object;
        if (this.values.containsKey("categoryId") != that.values.containsKey("categoryId")) {
            return false;
        }
        if (getCategoryId() == null ? that.getCategoryId() != null : !getCategoryId().equals(that.getCategoryId())) {
            return false;
        }
        if (this.values.containsKey("categoryName") != that.values.containsKey("categoryName")) {
            return false;
        }
        if (getCategoryName() == null ? that.getCategoryName() != null : !getCategoryName().equals(that.getCategoryName())) {
            return false;
        }
        return true;
    }

    @Override
    public final int getActionId() {
        return 2131296329;
    }

    @Override
    public final Bundle getArguments() {
        // Each string is copied only if its key exists in the values map. Both keys come out as
        // strings under the same names.
        Bundle __outBundle = new Bundle();
        if (this.values.containsKey("categoryId")) {
            __outBundle.putString("categoryId", (String) this.values.get("categoryId"));
        }
        if (this.values.containsKey("categoryName")) {
            __outBundle.putString("categoryName", (String) this.values.get("categoryName"));
        }
        return __outBundle;
    }

    @Override
    public final int hashCode() {
        // Example: an id hash of 1 and a name hash of 2 give ((1 + 31) * 31 + 2) * 31 = 30814, and
        // the action id is then added.
        return ((((getCategoryId() != null ? getCategoryId().hashCode() : 0) + 31) * 31) + (getCategoryName() != null ? getCategoryName().hashCode() : 0)) * 31 + 2131296329;
    }

    @Override
    public final String toString() {
        return "ActionBookFragmentToCategoryBookFragment(actionId=" + 2131296329 + "){categoryId=" + getCategoryId() + ", categoryName=" + getCategoryName() + "}";
    }
}
