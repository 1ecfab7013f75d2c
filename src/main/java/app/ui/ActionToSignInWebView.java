/*
 * Represents a navigation action to a web view that takes one caller-supplied url. The title and
 * enableShare arguments are preset to a fixed title string and false. The constructor fills the
 * values map. getArguments turns it into a Bundle with two strings and one boolean. equals,
 * hashCode and toString all read the same three entries through the getters.
 */
package app.ui;

import android.os.Bundle;

import java.util.HashMap;

import androidx.navigation.NavDirections;

public final class ActionToSignInWebView implements NavDirections {
    public final HashMap values = new HashMap();

    public ActionToSignInWebView(String url) {
        // The title and enableShare entries are written before the url check and cannot be changed
        // through the constructor. Only url comes from the caller.
        this.values.put("title", "登入");
        this.values.put("enableShare", false);
        if (url != null) {
            this.values.put("url", url);
            return;
        }
        throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
    }

    public final String getUrl() {
        return (String) this.values.get("url");
    }

    public final String getTitle() {
        return (String) this.values.get("title");
    }

    /**
     * Unboxes the stored Boolean. This throws NullPointerException if the "enableShare" entry is
     * absent, but the constructor always stores it.
     */
    public final boolean getEnableShare() {
        return ((Boolean) this.values.get("enableShare")).booleanValue();
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ActionToSignInWebView that = (ActionToSignInWebView) object;
        if (this.values.containsKey("url") != that.values.containsKey("url")) {
            return false;
        }
        if (getUrl() == null ? that.getUrl() != null : !getUrl().equals(that.getUrl())) {
            return false;
        }
        if (this.values.containsKey("title") != that.values.containsKey("title")) {
            return false;
        }
        if (getTitle() == null ? that.getTitle() != null : !getTitle().equals(that.getTitle())) {
            return false;
        }
        if (this.values.containsKey("enableShare") != that.values.containsKey("enableShare")) {
            return false;
        }
        if (getEnableShare() != that.getEnableShare()) {
            return false;
        }
        return true;
    }

    @Override
    public final int getActionId() {
        return 2131296379;
    }

    @Override
    public final Bundle getArguments() {
        Bundle __outBundle = new Bundle();
        if (this.values.containsKey("url")) {
            __outBundle.putString("url", (String) this.values.get("url"));
        }
        if (this.values.containsKey("title")) {
            __outBundle.putString("title", (String) this.values.get("title"));
        }
        // Stored with putBoolean, not as a string, so the receiving side must read it as a
        // boolean.
        if (this.values.containsKey("enableShare")) {
            __outBundle.putBoolean("enableShare", ((Boolean) this.values.get("enableShare")).booleanValue());
        }
        return __outBundle;
    }

    @Override
    public final int hashCode() {
        // Example: a url hash of 5 and a title hash of 7 give ((5 + 31) * 31 + 7) * 31 = 34813.
        // With enableShare false, the next line adds 0, multiplies by 31 to get 1079203, then adds
        // the action id.
        int i = (((getUrl() != null ? getUrl().hashCode() : 0) + 31) * 31 + (getTitle() != null ? getTitle().hashCode() : 0)) * 31;
        return ((getEnableShare() ? 1 : 0) + i) * 31 + 2131296379;
    }

    @Override
    public final String toString() {
        return "ActionSignInWithLibraryFragmentToWebViewFragment(actionId=" + 2131296379 + "){url=" + getUrl() + ", title=" + getTitle() + ", enableShare=" + getEnableShare() + "}";
    }
}
