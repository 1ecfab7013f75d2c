/*
 * Navigation action from the library screen to the popular list, carrying two required strings, a
 * type and a periodicity. The constructor stores both in a map, and getArguments copies them into
 * a Bundle under the same keys. equals, hashCode and toString read them back through the getters.
 */
package app.ui;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import tw.zallevia.voler.R;

public final class LibraryPopularArgs implements NavDirections {

    public final HashMap values;

    public LibraryPopularArgs(String str, String str2) {
        HashMap hashMap = new HashMap();
        this.values = hashMap;
        // Each argument is checked just before it is stored. A null type throws before periodicity
        // is looked at, and any built instance holds both keys.
        if (str == null) {
            throw new IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.");
        }
        hashMap.put("type", str);
        if (str2 == null) {
            throw new IllegalArgumentException("Argument \"periodicity\" is marked as non-null but was passed a null value.");
        }
        hashMap.put("periodicity", str2);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || LibraryPopularArgs.class != obj.getClass()) {
            return false;
        }
        LibraryPopularArgs libraryPopularArgs = (LibraryPopularArgs) obj;
        if (this.values.containsKey("type") != libraryPopularArgs.values.containsKey("type")) {
            return false;
        }
        // Type is compared first; periodicity only matters when the types are equal.
        if (getType() == null ? libraryPopularArgs.getType() != null : !getType().equals(libraryPopularArgs.getType())) {
            return false;
        }
        if (this.values.containsKey("periodicity") != libraryPopularArgs.values.containsKey("periodicity")) {
            return false;
        }
        return getPeriodicity() == null ? libraryPopularArgs.getPeriodicity() == null : getPeriodicity().equals(libraryPopularArgs.getPeriodicity());
    }

    @Override
    public final int getActionId() {
        return R.id.action_library_fragment_to_popular_fragment;
    }

    @Override
    public final Bundle getArguments() {
        Bundle bundle = new Bundle();
        if (this.values.containsKey("type")) {
            bundle.putString("type", (String) this.values.get("type"));
        }
        if (this.values.containsKey("periodicity")) {
            bundle.putString("periodicity", (String) this.values.get("periodicity"));
        }
        return bundle;
    }

    public final String getPeriodicity() {
        return (String) this.values.get("periodicity");
    }

    public final String getType() {
        return (String) this.values.get("type");
    }

    public final int hashCode() {
        // Computed as ((type hash + 31) * 31 + periodicity hash) * 31 + action id. With hashes 1
        // and 2 that is (992 + 2) * 31 = 30814, plus the action id.
        return (((getPeriodicity() != null ? getPeriodicity().hashCode() : 0) + (((getType() != null ? getType().hashCode() : 0) + 31) * 31)) * 31) + R.id.action_library_fragment_to_popular_fragment;
    }

    public final String toString() {
        return "ActionLibraryFragmentToPopularFragment(actionId=" + R.id.action_library_fragment_to_popular_fragment + "){type=" + getType() + ", periodicity=" + getPeriodicity() + "}";
    }
}
