/*
 * Navigation action toward the web view screen whose three arguments are all fixed by the
 * no-argument constructor: a URL string, a title string, and enableShare set to false. Callers
 * cannot supply values, so freshly built instances compare equal and hash the same. getArguments
 * turns the map into a Bundle holding two strings and one boolean.
 */
package app.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashMap;

import tw.zallevia.voler.R;

public final class ActionLocalSignInFragmentToWebViewFragment implements androidx.navigation.NavDirections {

    /**
     * Holds a boxed Boolean for enableShare next to the two strings, and the stored types must
     * match the casts in the getters.
     */
    public final HashMap arguments = new HashMap();

    public ActionLocalSignInFragmentToWebViewFragment() {
        // Values are fixed here, so changing the page opened or its title means editing these
        // literals.
        arguments.put("url", "https://www.library-portal.example/account/forget-password");
        arguments.put("title", "忘記密碼");
        arguments.put("enableShare", false);
    }

    @NonNull
    public String getUrl() {
        return (String) arguments.get("url");
    }

    @NonNull
    public String getTitle() {
        return (String) arguments.get("title");
    }

    public boolean getEnableShare() {
        // Unboxes the stored Boolean, so a missing or null enableShare entry throws
        // NullPointerException instead of returning false.
        return (boolean) arguments.get("enableShare");
    }

    @NonNull
    @Override
    public Bundle getArguments() {
        Bundle __result = new Bundle();
        if (arguments.containsKey("url")) {
            String url = (String) arguments.get("url");
            __result.putString("url", url);
        }
        if (arguments.containsKey("title")) {
            String title = (String) arguments.get("title");
            __result.putString("title", title);
        }
        if (arguments.containsKey("enableShare")) {
            boolean enableShare = (boolean) arguments.get("enableShare");
            // Written with putBoolean, so the receiving side must read it as a boolean, not as a
            // string.
            __result.putBoolean("enableShare", enableShare);
        }
        return __result;
    }

    @Override
    public int getActionId() {
        return R.id.action_localSignInFragment_to_webViewFragment;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ActionLocalSignInFragmentToWebViewFragment that = (ActionLocalSignInFragmentToWebViewFragment) object;
        if (arguments.containsKey("url") != that.arguments.containsKey("url")) {
            return false;
        }
        if (getUrl() != null ? !getUrl().equals(that.getUrl()) : that.getUrl() != null) {
            return false;
        }
        if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
            return false;
        }
        if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
            return false;
        }
        if (arguments.containsKey("enableShare") != that.arguments.containsKey("enableShare")) {
            return false;
        }
        // By this point both sides either hold the key or both lack it. If both lack it, the
        // unboxing in getEnableShare throws.
        if (getEnableShare() != that.getEnableShare()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
        result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
        // false adds 0 and true adds 1, so with the constructor default this step only multiplies
        // the running value by 31.
        result = 31 * result + (getEnableShare() ? 1 : 0);
        result = 31 * result + getActionId();
        return result;
    }

    @Override
    public String toString() {
        return "ActionLocalSignInFragmentToWebViewFragment(actionId=" + getActionId() + "){"
                + "url=" + getUrl()
                + ", title=" + getTitle()
                + ", enableShare=" + getEnableShare()
                + "}";
    }
}
