/*
 * Holds the three required string arguments siteId, bookId and siteAccountId for a navigation
 * destination, kept in one untyped map keyed by the argument names. Instances come from fromBundle
 * or fromSavedStateHandle, which reject a missing or null value with IllegalArgumentException, or
 * from the nested Builder, which copies its map into a new instance on build. toBundle and
 * toSavedStateHandle write the same keys back out, so a round trip through either form gives an
 * equal instance. The typed getters cast map entries back to String, so every put must use the
 * exact key strings and String values.
 */
package tw.zallevia.voler.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class TrialFragmentArgs implements NavArgs {
  @SuppressWarnings("CanBeFinal")
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unused")
  private TrialFragmentArgs() {
  }

  @SuppressWarnings("CanBeFinal")
  private TrialFragmentArgs(HashMap argumentsMap) {
    // Copies the entries instead of keeping the passed map, so later setter calls on the Builder
    // that supplied it do not change this instance.
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unused")
  @NonNull
  public static TrialFragmentArgs fromBundle(@NonNull Bundle bundle) {
    TrialFragmentArgs __result = new TrialFragmentArgs();
    // Set before the first lookup, so any unparcelling triggered by the key reads below uses this
    // class's loader.
    bundle.setClassLoader(TrialFragmentArgs.class.getClassLoader());
    // Arguments are checked in the order siteId, bookId, siteAccountId; the first one that is
    // absent, or present with a null value, throws, so an empty bundle fails on siteId.
    if (bundle.containsKey("siteId")) {
      String siteId;
      // A key holding a non-String value also reads as null here and is then rejected by the null
      // check.
      siteId = bundle.getString("siteId");
      if (siteId == null) {
        throw new IllegalArgumentException("Argument \"siteId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("siteId", siteId);
    } else {
      throw new IllegalArgumentException("Required argument \"siteId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("bookId")) {
      String bookId;
      bookId = bundle.getString("bookId");
      if (bookId == null) {
        throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("bookId", bookId);
    } else {
      throw new IllegalArgumentException("Required argument \"bookId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("siteAccountId")) {
      String siteAccountId;
      siteAccountId = bundle.getString("siteAccountId");
      if (siteAccountId == null) {
        throw new IllegalArgumentException("Argument \"siteAccountId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("siteAccountId", siteAccountId);
    } else {
      throw new IllegalArgumentException("Required argument \"siteAccountId\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unused")
  @NonNull
  public static TrialFragmentArgs fromSavedStateHandle(@NonNull SavedStateHandle savedStateHandle) {
    // Mirrors fromBundle with the same order and the same exceptions, but reads from a
    // SavedStateHandle and has no class loader step.
    TrialFragmentArgs __result = new TrialFragmentArgs();
    if (savedStateHandle.contains("siteId")) {
      String siteId;
      // The generic get is cast to String on assignment, so a value of another type throws
      // ClassCastException rather than IllegalArgumentException.
      siteId = savedStateHandle.get("siteId");
      if (siteId == null) {
        throw new IllegalArgumentException("Argument \"siteId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("siteId", siteId);
    } else {
      throw new IllegalArgumentException("Required argument \"siteId\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("bookId")) {
      String bookId;
      bookId = savedStateHandle.get("bookId");
      if (bookId == null) {
        throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("bookId", bookId);
    } else {
      throw new IllegalArgumentException("Required argument \"bookId\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("siteAccountId")) {
      String siteAccountId;
      siteAccountId = savedStateHandle.get("siteAccountId");
      if (siteAccountId == null) {
        throw new IllegalArgumentException("Argument \"siteAccountId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("siteAccountId", siteAccountId);
    } else {
      throw new IllegalArgumentException("Required argument \"siteAccountId\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unused")
  @NonNull
  public String getSiteId() {
    // Non-null for every instance built here, because every creation path stores a non-null String
    // under this key.
    return (String) arguments.get("siteId");
  }

  @SuppressWarnings("unused")
  @NonNull
  public String getBookId() {
    return (String) arguments.get("bookId");
  }

  @SuppressWarnings("unused")
  @NonNull
  public String getSiteAccountId() {
    return (String) arguments.get("siteAccountId");
  }

  @SuppressWarnings("unused")
  @NonNull
  public Bundle toBundle() {
    // Keys are written only if present in the map; since every creation path stores all three, the
    // bundle ends up with all three strings, ready for fromBundle.
    Bundle __result = new Bundle();
    if (arguments.containsKey("siteId")) {
      String siteId = (String) arguments.get("siteId");
      __result.putString("siteId", siteId);
    }
    if (arguments.containsKey("bookId")) {
      String bookId = (String) arguments.get("bookId");
      __result.putString("bookId", bookId);
    }
    if (arguments.containsKey("siteAccountId")) {
      String siteAccountId = (String) arguments.get("siteAccountId");
      __result.putString("siteAccountId", siteAccountId);
    }
    return __result;
  }

  @SuppressWarnings("unused")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    // Same as toBundle but into a fresh SavedStateHandle, matching the keys fromSavedStateHandle
    // reads.
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("siteId")) {
      String siteId = (String) arguments.get("siteId");
      __result.set("siteId", siteId);
    }
    if (arguments.containsKey("bookId")) {
      String bookId = (String) arguments.get("bookId");
      __result.set("bookId", bookId);
    }
    if (arguments.containsKey("siteAccountId")) {
      String siteAccountId = (String) arguments.get("siteAccountId");
      __result.set("siteAccountId", siteAccountId);
    }
    return __result;
  }

  @Override
  @SuppressWarnings("EqualsWithItself")
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    TrialFragmentArgs that = (TrialFragmentArgs) object;
    // Compares presence of each key and then its value with a null-safe equals, field by field;
    // the first mismatch returns false.
    if (arguments.containsKey("siteId") != that.arguments.containsKey("siteId")) {
      return false;
    }
    if (getSiteId() != null ? !getSiteId().equals(that.getSiteId()) : that.getSiteId() != null) {
      return false;
    }
    if (arguments.containsKey("bookId") != that.arguments.containsKey("bookId")) {
      return false;
    }
    if (getBookId() != null ? !getBookId().equals(that.getBookId()) : that.getBookId() != null) {
      return false;
    }
    if (arguments.containsKey("siteAccountId") != that.arguments.containsKey("siteAccountId")) {
      return false;
    }
    if (getSiteAccountId() != null ? !getSiteAccountId().equals(that.getSiteAccountId()) : that.getSiteAccountId() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Combines the three strings with the multiply-by-31 scheme, a null adding 0, so equal
    // instances hash alike. With string hashes h1, h2, h3 the result is 29791 + 961*h1 + 31*h2 +
    // h3, in int arithmetic that wraps on overflow.
    int result = 1;
    result = 31 * result + (getSiteId() != null ? getSiteId().hashCode() : 0);
    result = 31 * result + (getBookId() != null ? getBookId().hashCode() : 0);
    result = 31 * result + (getSiteAccountId() != null ? getSiteAccountId().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "TrialFragmentArgs{"
        + "siteId=" + getSiteId()
        + ", bookId=" + getBookId()
        + ", siteAccountId=" + getSiteAccountId()
        + "}";
  }

  /**
   * Collects argument values before creating an instance; build may be called repeatedly, each
   * call producing an independent copy of the current map.
   */
  public static final class Builder {
    @SuppressWarnings("CanBeFinal")
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unused")
    public Builder(TrialFragmentArgs original) {
      // Starts from a copy of the original's map, so setters here leave the original unchanged.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unused")
    public Builder(@NonNull String siteId, @NonNull String bookId, @NonNull String siteAccountId) {
      // Values are checked and stored one by one, so a null bookId throws after siteId is already
      // stored, though the Builder is never returned in that case.
      if (siteId == null) {
        throw new IllegalArgumentException("Argument \"siteId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("siteId", siteId);
      if (bookId == null) {
        throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("bookId", bookId);
      if (siteAccountId == null) {
        throw new IllegalArgumentException("Argument \"siteAccountId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("siteAccountId", siteAccountId);
    }

    @NonNull
    public TrialFragmentArgs build() {
      TrialFragmentArgs result = new TrialFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unused")
    public Builder setSiteId(@NonNull String siteId) {
      // Replaces any earlier value and returns this so calls can be chained before build.
      if (siteId == null) {
        throw new IllegalArgumentException("Argument \"siteId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("siteId", siteId);
      return this;
    }

    @NonNull
    @SuppressWarnings("unused")
    public Builder setBookId(@NonNull String bookId) {
      if (bookId == null) {
        throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("bookId", bookId);
      return this;
    }

    @NonNull
    @SuppressWarnings("unused")
    public Builder setSiteAccountId(@NonNull String siteAccountId) {
      if (siteAccountId == null) {
        throw new IllegalArgumentException("Argument \"siteAccountId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("siteAccountId", siteAccountId);
      return this;
    }

    @SuppressWarnings({"unchecked", "GetterOnBuilder"})
    @NonNull
    public String getSiteId() {
      return (String) arguments.get("siteId");
    }

    @SuppressWarnings({"unchecked", "GetterOnBuilder"})
    @NonNull
    public String getBookId() {
      return (String) arguments.get("bookId");
    }

    @SuppressWarnings({"unchecked", "GetterOnBuilder"})
    @NonNull
    public String getSiteAccountId() {
      return (String) arguments.get("siteAccountId");
    }
  }
}
