/*
 * Bundles url, title and enableShare for the support screen's web view action. The constructor
 * stores the values in the values map, and getArguments copies them into a Bundle for the
 * Navigation library, with getActionId naming the destination. Unlike a required-title action,
 * this constructor accepts null for both url and title, and it fixes enableShare to false.
 */
package app.ui;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import tw.zallevia.voler.R;

public final class ActionSupportFragmentToWebViewFragment2 implements NavDirections {
    public final HashMap values = new HashMap<>();

    public ActionSupportFragmentToWebViewFragment2(String url, String title) {
        // No null check is made here, so url and title can both be stored and later passed to the
        // Bundle as null.
        this.values.put("url", url);
        this.values.put("title", title);
        this.values.put("enableShare", false);
    }

    @Override
    public int getActionId() {
        return R.id.action_supportFragment_to_webViewFragment2;
    }

    public String getUrl() {
        return (String) this.values.get("url");
    }

    public String getTitle() {
        return (String) this.values.get("title");
    }

    public boolean getEnableShare() {
        // Explicit unboxing throws NullPointerException if the enableShare entry has been removed
        // from or nulled in the public map.
        return ((Boolean) this.values.get("enableShare")).booleanValue();
    }

    @Override
    public Bundle getArguments() {
        Bundle __result = new Bundle();
        if (this.values.containsKey("url")) {
            __result.putString("url", (String) this.values.get("url"));
        }
        if (this.values.containsKey("title")) {
            __result.putString("title", (String) this.values.get("title"));
        }
        if (this.values.containsKey("enableShare")) {
            // putBoolean stores the primitive, so the receiving side reads false unless a caller
            // has changed the map.
            __result.putBoolean("enableShare", ((Boolean) this.values.get("enableShare")).booleanValue());
        }
        return __result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ActionSupportFragmentToWebViewFragment2 that = (ActionSupportFragmentToWebViewFragment2) object;
        // Key presence is compared before the stored values, so an absent key and a null value
        // stay distinct.
        if (this.values.containsKey("url") != that.values.containsKey("url")) {
            return false;
        }
        if (getUrl() != null) {
            if (!getUrl().equals(that.getUrl())) {
                return false;
            }
        } else if (that.getUrl() != null) {
            return false;
        }
        if (this.values.containsKey("title") != that.values.containsKey("title")) {
            return false;
        }
        if (getTitle() != null) {
            if (!getTitle().equals(that.getTitle())) {
                return false;
            }
        } else if (that.getTitle() != null) {
            return false;
        }
        // Key presence and flag value are checked in one condition. If enableShare is present on
        // only one side, the short-circuit returns false before getEnableShare can unbox a missing
        // entry.
        if (this.values.containsKey("enableShare") != that.values.containsKey("enableShare") || getEnableShare() != that.getEnableShare()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: url and title null with share false give ((31*31)*31+0)*31 = 923521, plus the
        // action id; a non-null url or title adds its String hash at its step.
        return (((((((getUrl() != null ? getUrl().hashCode() : 0) + 31) * 31) + (getTitle() != null ? getTitle().hashCode() : 0)) * 31) + (getEnableShare() ? 1 : 0)) * 31) + R.id.action_supportFragment_to_webViewFragment2;
    }

    @Override
    public String toString() {
        return "ActionSupportFragmentToWebViewFragment2(actionId=" + getActionId() + "){url=" + getUrl() + ", title=" + getTitle() + ", enableShare=" + getEnableShare() + "}";
    }
}
