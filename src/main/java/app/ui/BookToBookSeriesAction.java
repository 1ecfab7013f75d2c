/*
 * Describes one navigation step from the book screen to the book-series screen, with a required
 * siteId and an optional series. The constructor stores both in the arguments map. getArguments
 * copies whatever keys are present into a Bundle of strings for the navigation library. equals,
 * hashCode and toString read the same map through the getters, so they agree as long as the keys
 * here match.
 */
package app.ui;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import tw.zallevia.voler.R;

public final class BookToBookSeriesAction implements NavDirections {
    /**
     * Keyed by argument name. The constructor always puts both keys, so the containsKey checks
     * below are true for every instance built here. The map is public, so entries put into it
     * later also show up in getArguments.
     */
    public final HashMap arguments = new HashMap();

    public BookToBookSeriesAction(String siteId, String series) {
        // Only siteId is checked. A null series is still put, so its key is present with a null
        // value.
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
        return R.id.action_bookFragment_to_bookSeriesFragment;
    }

    @Override
    public Bundle getArguments() {
        // Starts empty, so only keys present in the map reach the Bundle.
        Bundle __result = new Bundle();
        if (this.arguments.containsKey("siteId")) {
            __result.putString("siteId", (String) this.arguments.get("siteId"));
        }
        if (this.arguments.containsKey("series")) {
            // A null series is written as a null string rather than left out, because its key is
            // present.
            __result.putString("series", (String) this.arguments.get("series"));
        }
        return __result;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getSiteId() != null ? getSiteId().hashCode() : 0);
        // siteId, series and getActionId() are combined, the same fields equals compares. A null field
        // contributes 0.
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
        BookToBookSeriesAction that = (BookToBookSeriesAction) object;
        // Key presence is compared before the values, so a map missing a key is never equal to one
        // holding null under that key.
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
        return "ActionBookFragmentToBookSeriesFragment(actionId=" + getActionId() + "){"
                + "siteId=" + getSiteId()
                + ", series=" + getSeries()
                + "}";
    }
}
