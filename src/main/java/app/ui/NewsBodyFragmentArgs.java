/*
 * Typed holder for the news body screen's four arguments, filled through fromBundle. fromBundle
 * checks each key in a fixed order. It throws IllegalArgumentException on the first required key
 * that is absent or null, and it always stores color, using null when that key is absent. Getters
 * cast values from the shared map, and equals, hashCode and toString all go through the getters.
 */
package app.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public final class NewsBodyFragmentArgs implements NavArgs {

    /**
     * Keys are siteId, newsId (a boxed Integer), subject and color. After fromBundle, all four
     * keys are present, and color may be null.
     */
    public final HashMap arguments = new HashMap();

    /**
     * Leaves the map empty. On such an instance, getNewsId throws NullPointerException when
     * unboxing, and the string getters return null.
     */
    public NewsBodyFragmentArgs() {
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public static NewsBodyFragmentArgs fromBundle(@NonNull Bundle bundle) {
        NewsBodyFragmentArgs __result = new NewsBodyFragmentArgs();
        // The class loader is set before any value is read, so values unparcelled from the Bundle
        // resolve through this class's loader.
        bundle.setClassLoader(NewsBodyFragmentArgs.class.getClassLoader());
        // Order matters for errors: a bundle missing both siteId and newsId reports siteId.
        if (bundle.containsKey("siteId")) {
            String siteId;
            siteId = bundle.getString("siteId");
            if (siteId == null) {
                throw new IllegalArgumentException("Argument \"siteId\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("siteId", siteId);
        } else {
            throw new IllegalArgumentException("Required argument \"siteId\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("newsId")) {
            int newsId;
            // getInt returns 0 when the key holds a non-int value, so only absence raises an error
            // here, not a wrong type.
            newsId = bundle.getInt("newsId");
            __result.arguments.put("newsId", newsId);
        } else {
            throw new IllegalArgumentException("Required argument \"newsId\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("subject")) {
            String subject;
            subject = bundle.getString("subject");
            if (subject == null) {
                throw new IllegalArgumentException("Argument \"subject\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("subject", subject);
        } else {
            throw new IllegalArgumentException("Required argument \"subject\" is missing and does not have an android:defaultValue");
        }
        // Optional: a present key holding null and an absent key both end as a stored null, so
        // they compare equal.
        if (bundle.containsKey("color")) {
            String color;
            color = bundle.getString("color");
            __result.arguments.put("color", color);
        } else {
            __result.arguments.put("color", null);
        }
        return __result;
    }

    @NonNull
    public String getSiteId() {
        return (String) arguments.get("siteId");
    }

    public int getNewsId() {
        return (int) arguments.get("newsId");
    }

    @NonNull
    public String getSubject() {
        return (String) arguments.get("subject");
    }

    @Nullable
    public String getColor() {
        return (String) arguments.get("color");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        NewsBodyFragmentArgs that = (NewsBodyFragmentArgs) object;
        // Instances from fromBundle always hold all four keys, so these presence checks only
        // matter for instances built by the no-argument constructor or changed through the public
        // map.
        if (arguments.containsKey("siteId") != that.arguments.containsKey("siteId")) {
            return false;
        }
        if (getSiteId() != null ? !getSiteId().equals(that.getSiteId()) : that.getSiteId() != null) {
            return false;
        }
        if (arguments.containsKey("newsId") != that.arguments.containsKey("newsId")) {
            return false;
        }
        if (getNewsId() != that.getNewsId()) {
            return false;
        }
        if (arguments.containsKey("subject") != that.arguments.containsKey("subject")) {
            return false;
        }
        if (getSubject() != null ? !getSubject().equals(that.getSubject()) : that.getSubject() != null) {
            return false;
        }
        if (arguments.containsKey("color") != that.arguments.containsKey("color")) {
            return false;
        }
        if (getColor() != null ? !getColor().equals(that.getColor()) : that.getColor() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: siteId "a" (97), newsId 5, subject "b" (98) and color null give 128, then
        // 31*128+5=3973, then 31*3973+98=123261, then 31*123261+0=3821091.
        int result = 1;
        result = 31 * result + (getSiteId() != null ? getSiteId().hashCode() : 0);
        result = 31 * result + getNewsId();
        result = 31 * result + (getSubject() != null ? getSubject().hashCode() : 0);
        result = 31 * result + (getColor() != null ? getColor().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NewsBodyFragmentArgs{"
                + "siteId=" + getSiteId()
                + ", newsId=" + getNewsId()
                + ", subject=" + getSubject()
                + ", color=" + getColor()
                + "}";
    }
}
