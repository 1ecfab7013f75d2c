/*
 * Describes one navigation step from the book screen to the book-publisher screen. It carries a
 * required siteId, an int publisherId and an optional publisherName. The constructor fills the
 * arguments map and getArguments turns it into a Bundle. equals, hashCode and toString read the
 * same entries through the getters.
 */
package app.ui;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import tw.zallevia.voler.R;

public final class BookToPublisherAction implements NavDirections {
    /**
     * Keyed by argument name and holding boxed values. The constructor puts all three keys, so
     * getPublisherId's unboxing finds an Integer on every instance built here.
     */
    public final HashMap arguments = new HashMap();

    public BookToPublisherAction(String siteId, int publisherId, String publisherName) {
        // Only siteId is checked. publisherName may be null and is stored either way.
        if (siteId == null) throw new IllegalArgumentException("Argument \"siteId\" is marked as non-null but was passed a null value.");
        this.arguments.put("siteId", siteId);
        // The int is autoboxed to Integer. getPublisherId casts it back and unboxes it, so this
        // entry must stay an Integer.
        this.arguments.put("publisherId", publisherId);
        this.arguments.put("publisherName", publisherName);
    }

    public String getSiteId() {
        return (String) this.arguments.get("siteId");
    }

    public int getPublisherId() {
        return ((Integer) this.arguments.get("publisherId")).intValue();
    }

    public String getPublisherName() {
        return (String) this.arguments.get("publisherName");
    }

    @Override
    public int getActionId() {
        return R.id.action_bookFragment_to_bookPublisherFragment;
    }

    @Override
    public Bundle getArguments() {
        // Each present key is copied with a typed put: strings for siteId and publisherName, an
        // int for publisherId.
        Bundle __result = new Bundle();
        if (this.arguments.containsKey("siteId")) {
            __result.putString("siteId", (String) this.arguments.get("siteId"));
        }
        if (this.arguments.containsKey("publisherId")) {
            // Unboxed again for putInt. A null value here would throw a NullPointerException.
            __result.putInt("publisherId", (Integer) this.arguments.get("publisherId"));
        }
        if (this.arguments.containsKey("publisherName")) {
            __result.putString("publisherName", (String) this.arguments.get("publisherName"));
        }
        return __result;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // siteId's hash (0 if null), then publisherId, then publisherName's hash (0 if null) and
        // getActionId() are combined. Example: a null siteId with publisherId 5 gives 31, then 31*31+5 = 966
        // before c.
        result = 31 * result + (getSiteId() != null ? getSiteId().hashCode() : 0);
        result = 31 * result + getPublisherId();
        return ((31 * result) + (getPublisherName() != null ? getPublisherName().hashCode() : 0)) * 31 + getActionId();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        BookToPublisherAction that = (BookToPublisherAction) object;
        if (this.arguments.containsKey("siteId") != that.arguments.containsKey("siteId")) {
            return false;
        }
        if (getSiteId() != null ? !getSiteId().equals(that.getSiteId()) : that.getSiteId() != null) {
            return false;
        }
        // Presence of publisherId is checked first. Then the unboxed ints are compared with !=
        // rather than equals.
        if (this.arguments.containsKey("publisherId") != that.arguments.containsKey("publisherId")) {
            return false;
        }
        if (getPublisherId() != that.getPublisherId()) {
            return false;
        }
        if (this.arguments.containsKey("publisherName") != that.arguments.containsKey("publisherName")) {
            return false;
        }
        // A null name equals only another null name. Otherwise String.equals decides.
        if (getPublisherName() != null ? !getPublisherName().equals(that.getPublisherName()) : that.getPublisherName() != null) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ActionBookFragmentToBookPublisherFragment(actionId=" + getActionId() + "){"
                + "siteId=" + getSiteId()
                + ", publisherId=" + getPublisherId()
                + ", publisherName=" + getPublisherName()
                + "}";
    }
}
