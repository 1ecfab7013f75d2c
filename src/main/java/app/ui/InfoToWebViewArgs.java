/*
 * Navigation action from the info screen to a web view screen, carrying three arguments: a fixed
 * page address, a title supplied by the caller, and a share flag. The constructor fills a map with
 * these entries. getArguments copies each present entry into a Bundle under the same key. equals,
 * hashCode and toString read the values back through the getters, so the three agree with each
 * other.
 */
package app.ui;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import tw.zallevia.voler.R;

public final class InfoToWebViewArgs implements NavDirections {

    public final HashMap values;

    public InfoToWebViewArgs(String title) {
        HashMap hashMap = new HashMap();
        this.values = hashMap;
        // The url is fixed rather than taken as a parameter, so every instance opens the same
        // page.
        hashMap.put("url", "https://www.reading-hub.example/support/faq");
        if (title == null) {
            throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
        }
        hashMap.put("title", title);
        // Sharing is switched on for every instance. getEnableShare unboxes this entry, so it must
        // stay a Boolean.
        hashMap.put("enableShare", true);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || InfoToWebViewArgs.class != obj.getClass()) {
            return false;
        }
        InfoToWebViewArgs infoToWebViewArgs = (InfoToWebViewArgs) obj;
        if (this.values.containsKey("url") != infoToWebViewArgs.values.containsKey("url")) {
            return false;
        }
        // Url is compared first. Title and share flag are only checked once urls match, and each
        // comparison needs the key present on both sides with equal values.
        if (getUrl() == null ? infoToWebViewArgs.getUrl() != null : !getUrl().equals(infoToWebViewArgs.getUrl())) {
            return false;
        }
        if (this.values.containsKey("title") != infoToWebViewArgs.values.containsKey("title")) {
            return false;
        }
        if (getTitle() == null ? infoToWebViewArgs.getTitle() != null : !getTitle().equals(infoToWebViewArgs.getTitle())) {
            return false;
        }
        // The share flag is compared last; both its presence and its unboxed value must match.
        return this.values.containsKey("enableShare") == infoToWebViewArgs.values.containsKey("enableShare") && getEnableShare() == infoToWebViewArgs.getEnableShare();
    }

    @Override
    public final int getActionId() {
        return R.id.action_infoFragment_to_webViewFragment2;
    }

    @Override
    public final Bundle getArguments() {
        Bundle bundle = new Bundle();
        if (this.values.containsKey("url")) {
            bundle.putString("url", (String) this.values.get("url"));
        }
        if (this.values.containsKey("title")) {
            bundle.putString("title", (String) this.values.get("title"));
        }
        if (this.values.containsKey("enableShare")) {
            bundle.putBoolean("enableShare", ((Boolean) this.values.get("enableShare")).booleanValue());
        }
        return bundle;
    }

    public final boolean getEnableShare() {
        return ((Boolean) this.values.get("enableShare")).booleanValue();
    }

    public final String getTitle() {
        return (String) this.values.get("title");
    }

    public final String getUrl() {
        return (String) this.values.get("url");
    }

    public final int hashCode() {
        // Folds url, title and share flag into the hash in that order, multiplying by 31 after
        // each step. The flag adds 1 when true and 0 when false, and the action id is added last.
        return (((((((getUrl() != null ? getUrl().hashCode() : 0) + 31) * 31) + (getTitle() != null ? getTitle().hashCode() : 0)) * 31) + (getEnableShare() ? 1 : 0)) * 31) + R.id.action_infoFragment_to_webViewFragment2;
    }

    public final String toString() {
        return "ActionInfoFragmentToWebViewFragment2(actionId=" + R.id.action_infoFragment_to_webViewFragment2 + "){url=" + getUrl() + ", title=" + getTitle() + ", enableShare=" + getEnableShare() + "}";
    }
}
