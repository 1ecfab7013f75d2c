/*
 * Holds a single optional boolean argument, epub, for a navigation destination, defaulting to true
 * wherever it is not supplied. fromBundle and fromSavedStateHandle never throw for a missing key;
 * they store true instead. The nested Builder starts empty or from a copy of an existing instance,
 * and toBundle and toSavedStateHandle always emit an epub entry, writing true when the map lacks
 * one.
 */
package tw.zallevia.voler.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ViewerSearchFragmentArgs implements NavArgs {
  @SuppressWarnings("CanBeFinal")
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unused")
  private ViewerSearchFragmentArgs() {
  }

  @SuppressWarnings("CanBeFinal")
  private ViewerSearchFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unused")
  @NonNull
  public static ViewerSearchFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ViewerSearchFragmentArgs __result = new ViewerSearchFragmentArgs();
    bundle.setClassLoader(ViewerSearchFragmentArgs.class.getClassLoader());
    // An empty bundle therefore yields an instance whose getEpub() returns true; a key holding a
    // non-boolean value reads as false.
    if (bundle.containsKey("epub")) {
      boolean epub;
      epub = bundle.getBoolean("epub");
      __result.arguments.put("epub", epub);
    } else {
      __result.arguments.put("epub", true);
    }
    return __result;
  }

  @SuppressWarnings("unused")
  @NonNull
  public static ViewerSearchFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    ViewerSearchFragmentArgs __result = new ViewerSearchFragmentArgs();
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
  public boolean getEpub() {
    return arguments.containsKey("epub") ? (boolean) arguments.get("epub") : true;
  }

  @SuppressWarnings("unused")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // The else branch covers instances built from a Builder whose setEpub was never called,
    // keeping the same true default as the from methods.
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
    if (arguments.containsKey("epub")) {
      boolean epub = (boolean) arguments.get("epub");
      __result.set("epub", epub);
    } else {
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
    ViewerSearchFragmentArgs that = (ViewerSearchFragmentArgs) object;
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
    int result = 1;
    // With a single field, true hashes to 31*1 + 1 = 32 and false to 31.
    result = 31 * result + (getEpub() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ViewerSearchFragmentArgs{"
        + "epub=" + getEpub()
        + "}";
  }

  public static final class Builder {
    @SuppressWarnings("CanBeFinal")
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unused")
    public Builder(ViewerSearchFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * Starts with an empty map; epub stays absent until setEpub runs.
     */
    public Builder() {
    }

    @NonNull
    public ViewerSearchFragmentArgs build() {
      // The map is copied, so further setEpub calls do not reach the built instance.
      ViewerSearchFragmentArgs result = new ViewerSearchFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unused")
    public Builder setEpub(boolean epub) {
      // Replaces any earlier value and returns this so calls can be chained before build.
      this.arguments.put("epub", epub);
      return this;
    }

    @SuppressWarnings({"unchecked", "GetterOnBuilder"})
    public boolean getEpub() {
      return arguments.containsKey("epub") ? (boolean) arguments.get("epub") : true;
    }
  }
}
