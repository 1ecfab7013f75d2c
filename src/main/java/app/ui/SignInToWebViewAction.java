/*
 * Describes one navigation step from the sign-in screen to the web-view screen with a url, a
 * required title and an enableShare flag. The constructor always sets enableShare to true.
 * getArguments copies each present key into a Bundle with a typed put. equals, hashCode and
 * toString read the same entries through the getters.
 */
package app.ui;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import tw.zallevia.voler.R;

public final class SignInToWebViewAction implements NavDirections {
    /**
     * Keyed by argument name. The constructor puts all three keys, so getEnableShare's unboxing
     * finds a Boolean on instances built here.
     */
    public final HashMap arguments = new HashMap();

    public SignInToWebViewAction(String url, String title) {
        // url is stored without a null check, so a null url keeps its key.
        this.arguments.put("url", url);
        // Only title is checked, after url has already been put.
        if (title == null) throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
        this.arguments.put("title", title);
        // Always true here. No constructor argument can change it.
        this.arguments.put("enableShare", Boolean.TRUE);
    }

    public String getUrl() {
        return (String) this.arguments.get("url");
    }

    public String getTitle() {
        return (String) this.arguments.get("title");
    }

    public boolean getEnableShare() {
        return ((Boolean) this.arguments.get("enableShare")).booleanValue();
    }

    @Override
    public int getActionId() {
        return R.id.action_sign_in_fragment_to_web_view_fragment;
    }

    @Override
    public Bundle getArguments() {
        // Starts empty, so absent keys are simply left out of the Bundle.
        Bundle __result = new Bundle();
        if (this.arguments.containsKey("url")) {
            __result.putString("url", (String) this.arguments.get("url"));
        }
        if (this.arguments.containsKey("title")) {
            __result.putString("title", (String) this.arguments.get("title"));
        }
        if (this.arguments.containsKey("enableShare")) {
            // Unboxed for putBoolean, so the entry must hold a Boolean.
            __result.putBoolean("enableShare", ((Boolean) this.arguments.get("enableShare")).booleanValue());
        }
        return __result;
    }

    @Override
    public int hashCode() {
        // Example with a null url, title hash T and enableShare true: 31, then 961+T, then
        // 29792+31T, then 923552+961T+getActionId(), wrapping on int overflow. Keep the fields here in step
        // with equals.
        int result = 1;
        result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
        result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
        result = 31 * result + (getEnableShare() ? 1 : 0);
        result = 31 * result + getActionId();
        return result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        SignInToWebViewAction that = (SignInToWebViewAction) object;
        // Each field is checked for presence first, then by value. Null strings equal only null.
        if (this.arguments.containsKey("url") != that.arguments.containsKey("url")) {
            return false;
        }
        if (getUrl() != null ? !getUrl().equals(that.getUrl()) : that.getUrl() != null) {
            return false;
        }
        if (this.arguments.containsKey("title") != that.arguments.containsKey("title")) {
            return false;
        }
        if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
            return false;
        }
        if (this.arguments.containsKey("enableShare") != that.arguments.containsKey("enableShare")) {
            return false;
        }
        // The flags are compared as primitive booleans.
        if (getEnableShare() != that.getEnableShare()) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ActionSignInFragmentToWebViewFragment(actionId=" + getActionId() + "){"
                + "url=" + getUrl()
                + ", title=" + getTitle()
                + ", enableShare=" + getEnableShare()
                + "}";
    }
}
