/*
 * Holds and validates the two string arguments, siteId and series, that the series screen
 * receives. Instances come from fromBundle or fromSavedStateHandle, which reject a missing or null
 * value with IllegalArgumentException, or from Builder, whose map is copied into each object it
 * builds. toBundle and toSavedStateHandle write the values back out under the same keys, so a
 * round trip through either gives an equal object. A finished instance has no setters, so its
 * values stay fixed.
 */
package tw.zallevia.voler.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class BookSeriesFragmentArgs implements NavArgs {
  /**
   * Raw key-to-value map; every public way of creating an instance fills both keys with non-null
   * strings.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Used only by the static factories, which fill the map themselves after construction.
   */
  private BookSeriesFragmentArgs() {
  }

  private BookSeriesFragmentArgs(HashMap argumentsMap) {
    // Copies the given map, so later changes to a Builder's map do not reach this object.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static BookSeriesFragmentArgs fromBundle(@NonNull Bundle bundle) {
    BookSeriesFragmentArgs __result = new BookSeriesFragmentArgs();
    // Sets the class loader the Bundle uses to unparcel its contents; it is set before any get
    // call reads values.
    bundle.setClassLoader(BookSeriesFragmentArgs.class.getClassLoader());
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
    if (bundle.containsKey("series")) {
      String series;
      series = bundle.getString("series");
      if (series == null) {
        throw new IllegalArgumentException("Argument \"series\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("series", series);
    } else {
      throw new IllegalArgumentException("Required argument \"series\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static BookSeriesFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    BookSeriesFragmentArgs __result = new BookSeriesFragmentArgs();
    if (savedStateHandle.contains("siteId")) {
      String siteId;
      siteId = savedStateHandle.get("siteId");
      if (siteId == null) {
        throw new IllegalArgumentException("Argument \"siteId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("siteId", siteId);
    } else {
      throw new IllegalArgumentException("Required argument \"siteId\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("series")) {
      String series;
      series = savedStateHandle.get("series");
      if (series == null) {
        throw new IllegalArgumentException("Argument \"series\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("series", series);
    } else {
      throw new IllegalArgumentException("Required argument \"series\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getSiteId() {
    return (String) arguments.get("siteId");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getSeries() {
    return (String) arguments.get("series");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("siteId")) {
      String siteId = (String) arguments.get("siteId");
      __result.putString("siteId", siteId);
    }
    if (arguments.containsKey("series")) {
      String series = (String) arguments.get("series");
      __result.putString("series", series);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("siteId")) {
      String siteId = (String) arguments.get("siteId");
      __result.set("siteId", siteId);
    }
    if (arguments.containsKey("series")) {
      String series = (String) arguments.get("series");
      __result.set("series", series);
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
    BookSeriesFragmentArgs that = (BookSeriesFragmentArgs) object;
    if (arguments.containsKey("siteId") != that.arguments.containsKey("siteId")) {
      return false;
    }
    if (getSiteId() != null ? !getSiteId().equals(that.getSiteId()) : that.getSiteId() != null) {
      return false;
    }
    if (arguments.containsKey("series") != that.arguments.containsKey("series")) {
      return false;
    }
    if (getSeries() != null ? !getSeries().equals(that.getSeries()) : that.getSeries() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // With siteId hash s and series hash r, the result is (31+s)*31 + r, wrapping on int overflow.
    int result = 1;
    result = 31 * result + (getSiteId() != null ? getSiteId().hashCode() : 0);
    result = 31 * result + (getSeries() != null ? getSeries().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "BookSeriesFragmentArgs{"
        + "siteId=" + getSiteId()
        + ", series=" + getSeries()
        + "}";
  }

  /**
   * Mutable staging area for an instance. Set the values, then call build, which copies the map,
   * so the Builder can be reused without changing objects already built.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Copies the original's map, so setters on this Builder leave the original unchanged; the
     * original's values were already checked, so the null checks are not repeated.
     */
    public Builder(@NonNull BookSeriesFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * Both values are required at the start, so build always has both keys even if no setter is
     * called.
     */
    public Builder(@NonNull String siteId, @NonNull String series) {
      if (siteId == null) {
        throw new IllegalArgumentException("Argument \"siteId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("siteId", siteId);
      if (series == null) {
        throw new IllegalArgumentException("Argument \"series\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("series", series);
    }

    @NonNull
    public BookSeriesFragmentArgs build() {
      // The private constructor copies this map, so later setter calls on the Builder do not
      // affect the returned object.
      BookSeriesFragmentArgs result = new BookSeriesFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setSiteId(@NonNull String siteId) {
      if (siteId == null) {
        throw new IllegalArgumentException("Argument \"siteId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("siteId", siteId);
      return this;
    }

    @NonNull
    public Builder setSeries(@NonNull String series) {
      if (series == null) {
        throw new IllegalArgumentException("Argument \"series\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("series", series);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getSiteId() {
      return (String) arguments.get("siteId");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getSeries() {
      return (String) arguments.get("series");
    }
  }
}
