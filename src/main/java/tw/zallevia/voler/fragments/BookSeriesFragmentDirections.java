/*
 * Builds the one navigation request that leaves the series screen: a route back to the book screen
 * carrying a required bookId string. The factory checks bookId for null and stores it in a
 * per-object map. getArguments copies it into a new Bundle when the navigation library asks, and
 * setBookId can replace it before navigating.
 */
package tw.zallevia.voler.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import tw.zallevia.voler.R;

public class BookSeriesFragmentDirections {
  /**
   * Private, so the class only holds the static factory.
   */
  private BookSeriesFragmentDirections() {
  }

  public static ActionBookSeriesFragmentToBookFragment actionBookSeriesFragmentToBookFragment(
      @NonNull String bookId) {
    return new ActionBookSeriesFragmentToBookFragment(bookId);
  }

  public static class ActionBookSeriesFragmentToBookFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    /**
     * Rejects a null bookId before storing it, so the map never holds null under this key.
     */
    private ActionBookSeriesFragmentToBookFragment(@NonNull String bookId) {
      if (bookId == null) {
        throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("bookId", bookId);
    }

    @NonNull
    public ActionBookSeriesFragmentToBookFragment setBookId(@NonNull String bookId) {
      if (bookId == null) {
        throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("bookId", bookId);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Builds a fresh Bundle per call; bookId is always present because the constructor stores
      // it.
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("bookId")) {
        String bookId = (String) arguments.get("bookId");
        __outBundle.putString("bookId", bookId);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_bookSeriesFragment_to_bookFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getBookId() {
      return (String) arguments.get("bookId");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionBookSeriesFragmentToBookFragment that = (ActionBookSeriesFragmentToBookFragment) object;
      // Equal only when the class matches, bookId presence and value match, and the action ids
      // match.
      if (arguments.containsKey("bookId") != that.arguments.containsKey("bookId")) {
        return false;
      }
      if (getBookId() != null ? !getBookId().equals(that.getBookId()) : that.getBookId() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // For bookId hash b, the result is (31+b)*31 + actionId, wrapping on int overflow.
      result = 31 * result + (getBookId() != null ? getBookId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionBookSeriesFragmentToBookFragment(actionId=" + getActionId() + "){"
          + "bookId=" + getBookId()
          + "}";
    }
  }
}
