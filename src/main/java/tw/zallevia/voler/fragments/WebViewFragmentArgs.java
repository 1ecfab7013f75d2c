/*
 * Carries three required navigation arguments for a web view screen (url, title, enableShare) in
 * one untyped map, and converts them to and from a Bundle or a SavedStateHandle. Unlike the
 * table-of-contents arguments there are no defaults: both factory methods throw
 * IllegalArgumentException when any key is missing, or when url or title is null. Every
 * construction path puts all three keys, so toBundle and toSavedStateHandle always write all three
 * even though each write is guarded by containsKey. The nested Builder requires all three values
 * up front, and build() copies its map into a new instance.
 */
package tw.zallevia.voler.fragments;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

@SuppressWarnings("unused")
public class WebViewFragmentArgs implements NavArgs {
    /**
     * Keyed by argument name, holding two Strings and one boxed Boolean.
     */
    private final HashMap arguments = new HashMap();

    private WebViewFragmentArgs() {
    }

    @SuppressWarnings("unchecked")
    private WebViewFragmentArgs(HashMap argumentsMap) {
        this.arguments.putAll(argumentsMap);
    }

    @NonNull
    public static WebViewFragmentArgs fromBundle(@NonNull Bundle bundle) {
        WebViewFragmentArgs __args = new WebViewFragmentArgs();
        // The loader is set before any read, as in the other argument classes, so unparceling uses
        // this class's loader.
        bundle.setClassLoader(WebViewFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("url")) {
            String url;
            url = bundle.getString("url");
            if (url == null) {
                throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
            }
            __args.arguments.put("url", url);
        } else {
            throw new IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue");
        }
        // Unlike url-style optional strings, title rejects a null value as well as a missing key.
        if (bundle.containsKey("title")) {
            String title;
            title = bundle.getString("title");
            if (title == null) {
                throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
            }
            __args.arguments.put("title", title);
        } else {
            throw new IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue");
        }
        // enableShare has no default, so a bundle without the key throws, even though getBoolean
        // alone would have returned false.
        if (bundle.containsKey("enableShare")) {
            boolean enableShare;
            enableShare = bundle.getBoolean("enableShare");
            __args.arguments.put("enableShare", enableShare);
        } else {
            throw new IllegalArgumentException("Required argument \"enableShare\" is missing and does not have an android:defaultValue");
        }
        return __args;
    }

    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static WebViewFragmentArgs fromSavedStateHandle(
            @NonNull SavedStateHandle savedStateHandle) {
        WebViewFragmentArgs __args = new WebViewFragmentArgs();
        if (savedStateHandle.contains("url")) {
            String url;
            url = savedStateHandle.get("url");
            if (url == null) {
                throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
            }
            __args.arguments.put("url", url);
        } else {
            throw new IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue");
        }
        if (savedStateHandle.contains("title")) {
            String title;
            title = savedStateHandle.get("title");
            if (title == null) {
                throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
            }
            __args.arguments.put("title", title);
        } else {
            throw new IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue");
        }
        if (savedStateHandle.contains("enableShare")) {
            boolean enableShare;
            // The stored object is unboxed into a primitive here, so the entry is expected to hold
            // a Boolean.
            enableShare = savedStateHandle.get("enableShare");
            __args.arguments.put("enableShare", enableShare);
        } else {
            throw new IllegalArgumentException("Required argument \"enableShare\" is missing and does not have an android:defaultValue");
        }
        return __args;
    }

    /**
     * Never null on any instance, since every path that stores url rejects null first.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public String getUrl() {
        return (String) arguments.get("url");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getTitle() {
        return (String) arguments.get("title");
    }

    @SuppressWarnings("unchecked")
    public boolean getEnableShare() {
        return (boolean) arguments.get("enableShare");
    }

    /**
     * Each key is copied only if present. Because all three are always present, the bundle holds
     * url, title and enableShare, and fromBundle accepts it.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle toBundle() {
        Bundle __outBundle = new Bundle();
        if (arguments.containsKey("url")) {
            String url = (String) arguments.get("url");
            __outBundle.putString("url", url);
        }
        if (arguments.containsKey("title")) {
            String title = (String) arguments.get("title");
            __outBundle.putString("title", title);
        }
        if (arguments.containsKey("enableShare")) {
            boolean enableShare = (boolean) arguments.get("enableShare");
            __outBundle.putBoolean("enableShare", enableShare);
        }
        return __outBundle;
    }

    /**
     * Writes the same three keys as toBundle, so fromSavedStateHandle can read the result back.
     */
    @SuppressWarnings("unchecked")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @NonNull
    public SavedStateHandle toSavedStateHandle() {
        SavedStateHandle __outSavedStateHandle = new SavedStateHandle();
        if (arguments.containsKey("url")) {
            String url = (String) arguments.get("url");
            __outSavedStateHandle.set("url", url);
        }
        if (arguments.containsKey("title")) {
            String title = (String) arguments.get("title");
            __outSavedStateHandle.set("title", title);
        }
        if (arguments.containsKey("enableShare")) {
            boolean enableShare = (boolean) arguments.get("enableShare");
            __outSavedStateHandle.set("enableShare", enableShare);
        }
        return __outSavedStateHandle;
    }

    /**
     * For each key in turn, compares presence first and then value, returning false at the first
     * difference.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        WebViewFragmentArgs that = (WebViewFragmentArgs) object;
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
        return getEnableShare() == that.getEnableShare();
    }

    /**
     * Folds the values with multiplier 31. For example, url "a" (hash 97), title "b" (hash 98) and
     * enableShare true give 1, then 128, then 4066, then 126047.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
        result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
        result = 31 * result + (getEnableShare() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "WebViewFragmentArgs{"
                + "url=" + getUrl()
                + ", title=" + getTitle()
                + ", enableShare=" + getEnableShare()
                + "}";
    }

    /**
     * Mutable counterpart used to assemble the arguments before build(). Setters return this so
     * calls can be chained.
     */
    public static final class Builder {
        private final HashMap arguments = new HashMap();

        /**
         * url is stored before title is checked, but a throw abandons the half-filled builder, so
         * no instance ever lacks a key.
         */
        @SuppressWarnings("unchecked")
        public Builder(@NonNull String url, @NonNull String title, boolean enableShare) {
            if (url == null) {
                throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("url", url);
            if (title == null) {
                throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("title", title);
            this.arguments.put("enableShare", enableShare);
        }

        /**
         * Starts from all three entries of an existing instance, so the caller changes only what
         * differs.
         */
        @SuppressWarnings("unchecked")
        public Builder(@NonNull WebViewFragmentArgs original) {
            this.arguments.putAll(original.arguments);
        }

        /**
         * The map is copied into the new instance, so further setter calls on this builder do not
         * change it.
         */
        @NonNull
        public WebViewFragmentArgs build() {
            WebViewFragmentArgs result = new WebViewFragmentArgs(arguments);
            return result;
        }

        @NonNull
        public Builder setUrl(@NonNull String url) {
            if (url == null) {
                throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("url", url);
            return this;
        }

        @NonNull
        public Builder setTitle(@NonNull String title) {
            if (title == null) {
                throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("title", title);
            return this;
        }

        /**
         * No null check is needed here because a primitive boolean cannot be null.
         */
        @NonNull
        public Builder setEnableShare(boolean enableShare) {
            this.arguments.put("enableShare", enableShare);
            return this;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getUrl() {
            return (String) arguments.get("url");
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getTitle() {
            return (String) arguments.get("title");
        }

        @SuppressWarnings("unchecked")
        public boolean getEnableShare() {
            return (boolean) arguments.get("enableShare");
        }
    }
}
