/*
 * Packages the url, title and enableShare arguments for one navigation action so the Navigation
 * library can read them as a Bundle from getArguments and the target from getActionId. The
 * constructor fills the values map, and every getter, getArguments, equals, hashCode and toString
 * read from that map by string key. Here title must be non-null, url may be null, and enableShare
 * starts as true.
 */
package app.ui;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import tw.zallevia.voler.R;

public final class ActionSignUpFragmentToWebViewFragment implements NavDirections {
    /**
     * Keys match the Bundle keys that getArguments writes. The map is public and mutable, and
     * getEnableShare unboxes its entry, so removing that entry or setting it to null makes the
     * getter throw.
     */
    public final HashMap values = new HashMap<>();

    public ActionSignUpFragmentToWebViewFragment(String url, String title) {
        values.put("url", url);
        // url is stored before this check, but a null title still throws IllegalArgumentException
        // before the constructor finishes; url gets no check and can be stored as null.
        if (title == null) {
            throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
        }
        values.put("title", title);
        values.put("enableShare", true);
    }

    @Override
    public int getActionId() {
        return R.id.action_signUpFragment_to_webViewFragment;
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
        // containsKey tells a url stored as null, which goes into the Bundle as a null string,
        // apart from a missing key, which is left out of the Bundle.
        if (values.containsKey("url")) {
            bundle.putString("url", (String) values.get("url"));
        }
        if (values.containsKey("title")) {
            bundle.putString("title", (String) values.get("title"));
        }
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
        ActionSignUpFragmentToWebViewFragment that = (ActionSignUpFragmentToWebViewFragment) object;
        // Key presence is compared before the values, so a missing url and a url stored as null do
        // not count as equal, even though both read back as null.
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
        // Adds 31 to the url hash and then folds in title, enableShare and the action id. Example:
        // url null, title "A" (hash 65) and share true give ((31*31+65)*31+1)*31 = 986017 plus the
        // action id. The int arithmetic wraps on overflow.
        return (((((((getUrl() != null ? getUrl().hashCode() : 0) + 31) * 31) + (getTitle() != null ? getTitle().hashCode() : 0)) * 31) + (getEnableShare() ? 1 : 0)) * 31) + R.id.action_signUpFragment_to_webViewFragment;
    }

    @Override
    public String toString() {
        return "ActionSignUpFragmentToWebViewFragment(actionId=" + getActionId() + "){url=" + getUrl() + ", title=" + getTitle() + ", enableShare=" + getEnableShare() + "}";
    }
}
