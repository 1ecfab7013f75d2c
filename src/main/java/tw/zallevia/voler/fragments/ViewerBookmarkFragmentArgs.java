/*
 * Holds the arguments for a navigation destination: a required, non-null string bookId and a
 * boolean epub that defaults to true when not supplied. fromBundle and fromSavedStateHandle read
 * both keys, throwing IllegalArgumentException only for a missing or null bookId, while the nested
 * Builder collects values and copies them into a new instance on build. toBundle and
 * toSavedStateHandle always write epub, substituting true when the map lacks it, so their output
 * is readable by the matching from method.
 */
package tw.zallevia.voler.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ViewerBookmarkFragmentArgs implements NavArgs {
  @SuppressWarnings("CanBeFinal")
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unused")
  private ViewerBookmarkFragmentArgs() {
  }

  @SuppressWarnings("CanBeFinal")
  private ViewerBookmarkFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unused")
  @NonNull
  public static ViewerBookmarkFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ViewerBookmarkFragmentArgs __result = new ViewerBookmarkFragmentArgs();
    // Set before the first lookup, so any unparcelling triggered by the key reads below uses this
    // class's loader.
    bundle.setClassLoader(ViewerBookmarkFragmentArgs.class.getClassLoader());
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
    // An absent epub is filled with true, so a bundle holding only bookId yields getEpub() ==
    // true; a present key is taken as is, including false.
    if (bundle.containsKey("epub")) {
      boolean epub;
      // A key holding a non-boolean value reads as false here.
      epub = bundle.getBoolean("epub");
      __result.arguments.put("epub", epub);
    } else {
      __result.arguments.put("epub", true);
    }
    return __result;
  }

  @SuppressWarnings("unused")
  @NonNull
  public static ViewerBookmarkFragmentArgs fromSavedStateHandle(@NonNull SavedStateHandle savedStateHandle) {
    ViewerBookmarkFragmentArgs __result = new ViewerBookmarkFragmentArgs();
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
    if (savedStateHandle.contains("epub")) {
      boolean epub;
      // The Boolean returned by get is unboxed on assignment to the primitive.
      epub = savedStateHandle.get("epub");
      __result.arguments.put("epub", epub);
    } else {
      __result.arguments.put("epub", true);
    }
    return __result;
  }

  @SuppressWarnings("unused")
  @NonNull
  public String getBookId() {
    return (String) arguments.get("bookId");
  }

  @SuppressWarnings("unused")
  public boolean getEpub() {
    if (!arguments.containsKey("epub")) {
      return true;
    }
    return (boolean) arguments.get("epub");
  }

  @SuppressWarnings("unused")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("bookId")) {
      String bookId = (String) arguments.get("bookId");
      __result.putString("bookId", bookId);
    }
    // Writes true when the map has no epub entry, the same default the from methods apply, so the
    // default survives a round trip.
    if (arguments.containsKey("epub")) {
      boolean epub = (boolean) arguments.get("epub");
      __result.putBoolean("epub", epub);
    } else {
      __result.putBoolean("epub", true);
    }
    return __result;
  }

  @SuppressWarnings("unused")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("bookId")) {
      String bookId = (String) arguments.get("bookId");
      __result.set("bookId", bookId);
    }
    if (arguments.containsKey("epub")) {
      boolean epub = (boolean) arguments.get("epub");
      __result.set("epub", epub);
    } else {
      // Same default as toBundle.
      __result.set("epub", true);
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
    ViewerBookmarkFragmentArgs that = (ViewerBookmarkFragmentArgs) object;
    if (arguments.containsKey("bookId") != that.arguments.containsKey("bookId")) {
      return false;
    }
    if (getBookId() != null ? !getBookId().equals(that.getBookId()) : that.getBookId() != null) {
      return false;
    }
    // Presence of epub is compared first, then its value.
    if (arguments.containsKey("epub") != that.arguments.containsKey("epub")) {
      return false;
    }
    if (getEpub() != that.getEpub()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Combines bookId's hash with 1 for true or 0 for false; with bookId hash h and epub true the
    // result is 31*(31 + h) + 1, that is 962 + 31*h.
    int result = 1;
    result = 31 * result + (getBookId() != null ? getBookId().hashCode() : 0);
    result = 31 * result + (getEpub() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ViewerBookmarkFragmentArgs{"
        + "bookId=" + getBookId()
        + ", epub=" + getEpub()
        + "}";
  }

  public static final class Builder {
    @SuppressWarnings("CanBeFinal")
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unused")
    public Builder(ViewerBookmarkFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * Only bookId is required here; epub stays out of the map until setEpub is called, and
     * toBundle then writes true for it.
     */
    @SuppressWarnings("unused")
    public Builder(@NonNull String bookId) {
      if (bookId == null) {
        throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("bookId", bookId);
    }

    @NonNull
    public ViewerBookmarkFragmentArgs build() {
      // The map is copied, so further setter calls do not reach the built instance.
      ViewerBookmarkFragmentArgs result = new ViewerBookmarkFragmentArgs(arguments);
      return result;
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
    public Builder setEpub(boolean epub) {
      // Stored boxed as a Boolean, which the getters later unbox.
      this.arguments.put("epub", epub);
      return this;
    }

    @SuppressWarnings({"unchecked", "GetterOnBuilder"})
    @NonNull
    public String getBookId() {
      return (String) arguments.get("bookId");
    }

    @SuppressWarnings({"unchecked", "GetterOnBuilder"})
    public boolean getEpub() {
      return arguments.containsKey("epub") ? (boolean) arguments.get("epub") : true;
    }
  }
}
