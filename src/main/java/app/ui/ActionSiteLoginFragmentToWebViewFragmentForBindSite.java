/*
 * Holds the navigation arguments for the bind-site web view action. The constructor stores url,
 * title and enableShare in the values map. The Navigation library gets them as a Bundle from
 * getArguments and the destination from getActionId, and equality, hashing and text all come from
 * the same map. title is required, url may be null, and sharing is on by default.
 */
package app.ui;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import tw.zallevia.voler.R;

public final class ActionSiteLoginFragmentToWebViewFragmentForBindSite implements NavDirections {
    /**
     * Argument names double as map keys and Bundle keys. Callers can edit the map directly, and a
     * null or missing enableShare entry makes getEnableShare fail when it unboxes.
     */
    public final HashMap values = new HashMap<>();

    public ActionSiteLoginFragmentToWebViewFragmentForBindSite(String url, String title) {
        values.put("url", url);
        // Rejects a null title with IllegalArgumentException. The url put on the line before is
        // not checked, so a null url is allowed.
        if (title == null) {
            throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
        }
        values.put("title", title);
        values.put("enableShare", true);
    }

    @Override
    public int getActionId() {
        return R.id.action_siteLoginFragment_to_webViewFragment_for_bindSite;
    }

    public String getUrl() {
        return (String) values.get("url");
    }

    public String getTitle() {
        return (String) values.get("title");
    }

    public boolean getEnableShare() {
        return (Boolean) values.get("enableShare");
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        if (values.containsKey("url")) {
            bundle.putString("url", (String) values.get("url"));
        }
        if (values.containsKey("title")) {
            bundle.putString("title", (String) values.get("title"));
        }
        // All three keys are written by the constructor, so each of them reaches the Bundle unless
        // the public map was changed afterwards.
        if (values.containsKey("enableShare")) {
            bundle.putBoolean("enableShare", (Boolean) values.get("enableShare"));
        }
        return bundle;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ActionSiteLoginFragmentToWebViewFragmentForBindSite that = (ActionSiteLoginFragmentToWebViewFragmentForBindSite) object;
        // Each argument is checked in two steps, key presence first and then value. A key absent
        // on one side and null on the other therefore makes the objects unequal.
        if (values.containsKey("url") != that.values.containsKey("url")) {
            return false;
        }
        if (getUrl() != null) {
            if (!getUrl().equals(that.getUrl())) {
                return false;
            }
        } else if (that.getUrl() != null) {
            return false;
        }
        if (values.containsKey("title") != that.values.containsKey("title")) {
            return false;
        }
        // The null branch makes two null titles equal without calling equals on null.
        if (getTitle() != null) {
            if (!getTitle().equals(that.getTitle())) {
                return false;
            }
        } else if (that.getTitle() != null) {
            return false;
        }
        if (values.containsKey("enableShare") != that.values.containsKey("enableShare")) {
            return false;
        }
        return getEnableShare() == that.getEnableShare();
    }

    @Override
    public int hashCode() {
        // Folds url, title, the share flag (1 or 0) and this action's id, multiplying by 31
        // between steps. Example: url and title both null with share true give ((31*31)*31+1)*31 =
        // 923552 plus the action id.
        return (((((((getUrl() != null ? getUrl().hashCode() : 0) + 31) * 31) + (getTitle() != null ? getTitle().hashCode() : 0)) * 31) + (getEnableShare() ? 1 : 0)) * 31) + R.id.action_siteLoginFragment_to_webViewFragment_for_bindSite;
    }

    @Override
    public String toString() {
        // Reads through the getters, so a null url or title prints as "null".
        return "ActionSiteLoginFragmentToWebViewFragmentForBindSite(actionId=" + getActionId() + "){url=" + getUrl() + ", title=" + getTitle() + ", enableShare=" + getEnableShare() + "}";
    }
}
