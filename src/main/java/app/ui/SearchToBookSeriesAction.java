/*
 * Describes one navigation step from the search screen to the book-series screen, with a required
 * siteId and an optional series. The constructor fills the arguments map and getArguments turns
 * its present keys into a Bundle of strings. equals, hashCode and toString read the same entries
 * through the getters.
 */
package app.ui;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import tw.zallevia.voler.R;

public final class SearchToBookSeriesAction implements NavDirections {
    /**
     * Keyed by argument name. Both keys are put by the constructor, so every containsKey check
     * below is true for instances built here. The map is public, so later puts reach getArguments
     * as well.
     */
    public final HashMap arguments = new HashMap();

    public SearchToBookSeriesAction(String siteId, String series) {
        // Only siteId is checked. A null series is stored and keeps its key.
        if (siteId == null) throw new IllegalArgumentException("Argument \"siteId\" is marked as non-null but was passed a null value.");
        this.arguments.put("siteId", siteId);
        this.arguments.put("series", series);
    }

    public String getSiteId() {
        return (String) this.arguments.get("siteId");
    }

    public String getSeries() {
        return (String) this.arguments.get("series");
    }

    @Override
    public int getActionId() {
        return R.id.action_search_fragment_to_book_series_fragment;
    }

    @Override
    public Bundle getArguments() {
        // Only keys found in the map are copied.
        Bundle __result = new Bundle();
        if (this.arguments.containsKey("siteId")) {
            __result.putString("siteId", (String) this.arguments.get("siteId"));
        }
        if (this.arguments.containsKey("series")) {
            // A present but null series is written as a null string.
            __result.putString("series", (String) this.arguments.get("series"));
        }
        return __result;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getSiteId() != null ? getSiteId().hashCode() : 0);
        // siteId's hash, series's hash and getActionId() go into the result. A null field contributes 0.
        return ((31 * result) + (getSeries() != null ? getSeries().hashCode() : 0)) * 31 + getActionId();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        SearchToBookSeriesAction that = (SearchToBookSeriesAction) object;
        // Presence is compared before values. A missing key never equals a key mapped to null.
        if (this.arguments.containsKey("siteId") != that.arguments.containsKey("siteId")) {
            return false;
        }
        if (getSiteId() != null ? !getSiteId().equals(that.getSiteId()) : that.getSiteId() != null) {
            return false;
        }
        if (this.arguments.containsKey("series") != that.arguments.containsKey("series")) {
            return false;
        }
        if (getSeries() != null ? !getSeries().equals(that.getSeries()) : that.getSeries() != null) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ActionSearchFragmentToBookSeriesFragment(actionId=" + getActionId() + "){"
                + "siteId=" + getSiteId()
                + ", series=" + getSeries()
                + "}";
    }
}
