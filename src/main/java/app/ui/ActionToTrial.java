/*
 * Represents a navigation action to a trial screen that needs three string identifiers: a site, a
 * book and a site account. The constructor validates and stores them in the values map.
 * getArguments writes each one into a Bundle under the same key. equals, hashCode and toString
 * read them through the getters in the same fixed order.
 */
package app.ui;

import android.os.Bundle;

import java.util.HashMap;

import androidx.navigation.NavDirections;

public final class ActionToTrial implements NavDirections {
    public final HashMap values = new HashMap();

    /**
     * The nested checks run in the order siteId, bookId, siteAccountId, so the exception names the
     * first null argument in that order. The object only becomes usable if all three are non-null.
     */
    public ActionToTrial(String siteId, String bookId, String siteAccountId) {
        if (siteId != null) {
            this.values.put("siteId", siteId);
            if (bookId != null) {
                this.values.put("bookId", bookId);
                if (siteAccountId != null) {
                    this.values.put("siteAccountId", siteAccountId);
                    return;
                }
                throw new IllegalArgumentException("Argument \"siteAccountId\" is marked as non-null but was passed a null value.");
            }
            throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
        }
        throw new IllegalArgumentException("Argument \"siteId\" is marked as non-null but was passed a null value.");
    }

    public final String getSiteId() {
        return (String) this.values.get("siteId");
    }

    public final String getBookId() {
        return (String) this.values.get("bookId");
    }

    public final String getSiteAccountId() {
        return (String) this.values.get("siteAccountId");
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        // Walks the three keys in constructor order. For each key, differing presence or differing
        // value returns false right away, and only full agreement on all three returns true.
        ActionToTrial that = (ActionToTrial) object;
        if (this.values.containsKey("siteId") != that.values.containsKey("siteId")) {
            return false;
        }
        if (getSiteId() == null ? that.getSiteId() != null : !getSiteId().equals(that.getSiteId())) {
            return false;
        }
        if (this.values.containsKey("bookId") != that.values.containsKey("bookId")) {
            return false;
        }
        if (getBookId() == null ? that.getBookId() != null : !getBookId().equals(that.getBookId())) {
            return false;
        }
        if (this.values.containsKey("siteAccountId") != that.values.containsKey("siteAccountId")) {
            return false;
        }
        if (getSiteAccountId() == null ? that.getSiteAccountId() != null : !getSiteAccountId().equals(that.getSiteAccountId())) {
            return false;
        }
        return true;
    }

    @Override
    public final int getActionId() {
        return 2131296331;
    }

    @Override
    public final Bundle getArguments() {
        // Produces three string entries. A key missing from the values map is simply left out of
        // the Bundle.
        Bundle __outBundle = new Bundle();
        if (this.values.containsKey("siteId")) {
            __outBundle.putString("siteId", (String) this.values.get("siteId"));
        }
        if (this.values.containsKey("bookId")) {
            __outBundle.putString("bookId", (String) this.values.get("bookId"));
        }
        if (this.values.containsKey("siteAccountId")) {
            __outBundle.putString("siteAccountId", (String) this.values.get("siteAccountId"));
        }
        return __outBundle;
    }

    @Override
    public final int hashCode() {
        // Example: hashes 1, 2 and 3 give ((1 + 31) * 31 + 2) * 31 = 30814. Adding 3 gives 30817,
        // and 30817 * 31 = 955327, to which the action id is added. Int overflow wraps silently.
        return (((((getSiteId() != null ? getSiteId().hashCode() : 0) + 31) * 31
                + (getBookId() != null ? getBookId().hashCode() : 0)) * 31)
                + (getSiteAccountId() != null ? getSiteAccountId().hashCode() : 0)) * 31 + 2131296331;
    }

    @Override
    public final String toString() {
        // Lists the fields in the same order as the constructor parameters.
        return "ActionBookFragmentToTrialFragment(actionId=" + 2131296331 + "){siteId=" + getSiteId() + ", bookId=" + getBookId() + ", siteAccountId=" + getSiteAccountId() + "}";
    }
}
