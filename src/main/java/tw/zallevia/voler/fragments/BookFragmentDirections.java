/*
 * Builds the navigation requests that leave the book screen. Each static factory returns an object
 * that pairs a fixed navigation action resource id with the arguments for that destination.
 * Argument values live in a per-object map, are checked for null on the way in, and are copied
 * into a fresh Bundle whenever the navigation library calls getArguments. Setters on the returned
 * objects change values in place and return the same object, so a caller can adjust arguments
 * after the factory call and before passing the object to the navigation controller. The bookshelf
 * route carries no arguments, so it uses the library's argument-free directions type.
 */
package tw.zallevia.voler.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import tw.zallevia.voler.R;

public class BookFragmentDirections {
  /**
   * Private and empty, so the class only holds static factories and is never instantiated.
   */
  private BookFragmentDirections() {
  }

  /**
   * The intro text is required; a null throws IllegalArgumentException from the constructor here,
   * at the call site, rather than later at the destination.
   */
  public static ActionBookFragmentToIntroFragment actionBookFragmentToIntroFragment(
      @NonNull String intro) {
    return new ActionBookFragmentToIntroFragment(intro);
  }

  /**
   * All three identifiers are required and are checked in the order siteId, bookId, siteAccountId,
   * so the exception names the first null among them.
   */
  public static ActionBookFragmentToTrialFragment actionBookFragmentToTrialFragment(
      @NonNull String siteId, @NonNull String bookId, @NonNull String siteAccountId) {
    return new ActionBookFragmentToTrialFragment(siteId, bookId, siteAccountId);
  }

  /**
   * enableShare is a primitive and needs no null check; url and title are checked, and a null in
   * either throws.
   */
  public static ActionBookFragmentToWebViewFragment2 actionBookFragmentToWebViewFragment2(
      @NonNull String url, @NonNull String title, boolean enableShare) {
    return new ActionBookFragmentToWebViewFragment2(url, title, enableShare);
  }

  /**
   * Returns the library's action-only directions, whose argument Bundle is empty, because this
   * route passes no values.
   */
  public static NavDirections actionBookFragmentToBookshelfFragment() {
    return new ActionOnlyNavDirections(R.id.action_bookFragment_to_bookshelfFragment);
  }

  /**
   * Both strings are required; the resulting object writes them under the keys siteId and series.
   */
  public static ActionBookFragmentToBookSeriesFragment actionBookFragmentToBookSeriesFragment(
      @NonNull String siteId, @NonNull String series) {
    return new ActionBookFragmentToBookSeriesFragment(siteId, series);
  }

  /**
   * Navigation request to the intro screen, carrying one string under the key "intro".
   */
  public static class ActionBookFragmentToIntroFragment implements NavDirections {
    /**
     * Raw map from argument key to value; the constructor always fills every key and nothing
     * removes one, so the containsKey checks below always find the key in practice.
     */
    private final HashMap arguments = new HashMap();

    private ActionBookFragmentToIntroFragment(@NonNull String intro) {
      if (intro == null) {
        throw new IllegalArgumentException("Argument \"intro\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("intro", intro);
    }

    @NonNull
    public ActionBookFragmentToIntroFragment setIntro(@NonNull String intro) {
      if (intro == null) {
        throw new IllegalArgumentException("Argument \"intro\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("intro", intro);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("intro")) {
        String intro = (String) arguments.get("intro");
        __outBundle.putString("intro", intro);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_bookFragment_to_introFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getIntro() {
      // A plain cast from the map; the value is never null because both the constructor and
      // setIntro reject null.
      return (String) arguments.get("intro");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionBookFragmentToIntroFragment that = (ActionBookFragmentToIntroFragment) object;
      if (arguments.containsKey("intro") != that.arguments.containsKey("intro")) {
        return false;
      }
      if (getIntro() != null ? !getIntro().equals(that.getIntro()) : that.getIntro() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Uses the usual 31-multiplier fold over the intro hash and then the action id, matching the
      // fields equals compares. For intro "a" (hash 97) it gives 31*1+97 = 128, then 128*31 +
      // actionId = 3968 + actionId; int overflow wraps silently for longer strings.
      int result = 1;
      result = 31 * result + (getIntro() != null ? getIntro().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionBookFragmentToIntroFragment(actionId=" + getActionId() + "){"
          + "intro=" + getIntro()
          + "}";
    }
  }

  /**
   * Navigation request to the trial screen, carrying three required strings: siteId, bookId and
   * siteAccountId.
   */
  public static class ActionBookFragmentToTrialFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionBookFragmentToTrialFragment(@NonNull String siteId, @NonNull String bookId,
        @NonNull String siteAccountId) {
      // Each check runs just before its put, so a null in a later argument throws after earlier
      // keys were stored; the half-filled object is lost because the constructor never returns.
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
    public ActionBookFragmentToTrialFragment setSiteId(@NonNull String siteId) {
      if (siteId == null) {
        throw new IllegalArgumentException("Argument \"siteId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("siteId", siteId);
      return this;
    }

    @NonNull
    public ActionBookFragmentToTrialFragment setBookId(@NonNull String bookId) {
      if (bookId == null) {
        throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("bookId", bookId);
      return this;
    }

    @NonNull
    public ActionBookFragmentToTrialFragment setSiteAccountId(@NonNull String siteAccountId) {
      if (siteAccountId == null) {
        throw new IllegalArgumentException("Argument \"siteAccountId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("siteAccountId", siteAccountId);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("siteId")) {
        String siteId = (String) arguments.get("siteId");
        __outBundle.putString("siteId", siteId);
      }
      if (arguments.containsKey("bookId")) {
        String bookId = (String) arguments.get("bookId");
        __outBundle.putString("bookId", bookId);
      }
      if (arguments.containsKey("siteAccountId")) {
        String siteAccountId = (String) arguments.get("siteAccountId");
        __outBundle.putString("siteAccountId", siteAccountId);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_bookFragment_to_trialFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getSiteId() {
      return (String) arguments.get("siteId");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getBookId() {
      return (String) arguments.get("bookId");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getSiteAccountId() {
      return (String) arguments.get("siteAccountId");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionBookFragmentToTrialFragment that = (ActionBookFragmentToTrialFragment) object;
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Folds siteId, bookId and siteAccountId in that order before the action id, so moving the
      // same string to a different field changes the hash.
      int result = 1;
      result = 31 * result + (getSiteId() != null ? getSiteId().hashCode() : 0);
      result = 31 * result + (getBookId() != null ? getBookId().hashCode() : 0);
      result = 31 * result + (getSiteAccountId() != null ? getSiteAccountId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionBookFragmentToTrialFragment(actionId=" + getActionId() + "){"
          + "siteId=" + getSiteId()
          + ", bookId=" + getBookId()
          + ", siteAccountId=" + getSiteAccountId()
          + "}";
    }
  }

  /**
   * Navigation request to the web view screen, carrying a url, a title and a share flag.
   */
  public static class ActionBookFragmentToWebViewFragment2 implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionBookFragmentToWebViewFragment2(@NonNull String url, @NonNull String title,
        boolean enableShare) {
      if (url == null) {
        throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("url", url);
      if (title == null) {
        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("title", title);
      // Stored as a boxed Boolean; the constructor always writes it, so getEnableShare never meets
      // a missing key through this class's own paths.
      this.arguments.put("enableShare", enableShare);
    }

    @NonNull
    public ActionBookFragmentToWebViewFragment2 setUrl(@NonNull String url) {
      if (url == null) {
        throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("url", url);
      return this;
    }

    @NonNull
    public ActionBookFragmentToWebViewFragment2 setTitle(@NonNull String title) {
      if (title == null) {
        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("title", title);
      return this;
    }

    @NonNull
    public ActionBookFragmentToWebViewFragment2 setEnableShare(boolean enableShare) {
      // No null check, because a primitive boolean cannot be null.
      this.arguments.put("enableShare", enableShare);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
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
        // The cast unboxes the stored Boolean before putBoolean writes it as a primitive.
        boolean enableShare = (boolean) arguments.get("enableShare");
        __outBundle.putBoolean("enableShare", enableShare);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_bookFragment_to_webViewFragment2;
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
      // Unboxes the stored value; a missing key would throw NullPointerException here, but every
      // construction path stores one.
      return (boolean) arguments.get("enableShare");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionBookFragmentToWebViewFragment2 that = (ActionBookFragmentToWebViewFragment2) object;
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
      // Compared as unboxed primitives, so this field needs no null handling.
      if (getEnableShare() != that.getEnableShare()) {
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
      result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
      result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
      // Maps true to 1 and false to 0 before folding it in. With url hash u and title hash t, the
      // value before the action id is 31*(31*(31+u)+t) plus 1 or 0.
      result = 31 * result + (getEnableShare() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionBookFragmentToWebViewFragment2(actionId=" + getActionId() + "){"
          + "url=" + getUrl()
          + ", title=" + getTitle()
          + ", enableShare=" + getEnableShare()
          + "}";
    }
  }

  /**
   * Navigation request to the series screen, carrying siteId and series; these are the two keys
   * BookSeriesFragmentArgs requires when it reads a Bundle.
   */
  public static class ActionBookFragmentToBookSeriesFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionBookFragmentToBookSeriesFragment(@NonNull String siteId, @NonNull String series) {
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
    public ActionBookFragmentToBookSeriesFragment setSiteId(@NonNull String siteId) {
      if (siteId == null) {
        throw new IllegalArgumentException("Argument \"siteId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("siteId", siteId);
      return this;
    }

    @NonNull
    public ActionBookFragmentToBookSeriesFragment setSeries(@NonNull String series) {
      if (series == null) {
        throw new IllegalArgumentException("Argument \"series\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("series", series);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Always writes both keys, because the constructor fills them;
      // BookSeriesFragmentArgs.fromBundle throws if either key is absent.
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("siteId")) {
        String siteId = (String) arguments.get("siteId");
        __outBundle.putString("siteId", siteId);
      }
      if (arguments.containsKey("series")) {
        String series = (String) arguments.get("series");
        __outBundle.putString("series", series);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_bookFragment_to_bookSeriesFragment;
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

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionBookFragmentToBookSeriesFragment that = (ActionBookFragmentToBookSeriesFragment) object;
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // With siteId hash s and series hash r, the result is ((31+s)*31 + r)*31 + actionId,
      // wrapping on int overflow.
      int result = 1;
      result = 31 * result + (getSiteId() != null ? getSiteId().hashCode() : 0);
      result = 31 * result + (getSeries() != null ? getSeries().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionBookFragmentToBookSeriesFragment(actionId=" + getActionId() + "){"
          + "siteId=" + getSiteId()
          + ", series=" + getSeries()
          + "}";
    }
  }
}
