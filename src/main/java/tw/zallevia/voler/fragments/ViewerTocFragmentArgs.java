/*
 * Carries the five navigation arguments of a table-of-contents screen (bookId, toc, epub,
 * currentChapterHref, currentChapter) in one untyped map, and converts them to and from a Bundle
 * or a SavedStateHandle. The two factory methods require the bookId and toc keys and throw
 * IllegalArgumentException when either is absent or bookId is null. They fill the optional keys
 * with defaults: epub becomes true and the chapter strings become null. toBundle and
 * toSavedStateHandle write the map back under the same keys, so a round trip reproduces the same
 * values. The nested Builder fills its own map for a caller, and build() copies that map into a
 * new instance.
 */
package tw.zallevia.voler.fragments;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

@SuppressWarnings("unused")
public class ViewerTocFragmentArgs implements NavArgs {
    /**
     * Keyed by argument name, with each value a String or a boxed Boolean. Whether a key is
     * present matters separately from its value: equals compares containsKey for every key, and
     * toBundle writes bookId and toc only when they are present.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Starts with an empty map, which fromBundle and fromSavedStateHandle then fill key by key.
     */
    private ViewerTocFragmentArgs() {
    }

    /**
     * Copies the entries into this instance's own map, so later Builder setter calls leave an
     * already-built instance unchanged.
     */
    @SuppressWarnings("unchecked")
    private ViewerTocFragmentArgs(HashMap argumentsMap) {
        this.arguments.putAll(argumentsMap);
    }

    @NonNull
    public static ViewerTocFragmentArgs fromBundle(@NonNull Bundle bundle) {
        ViewerTocFragmentArgs __args = new ViewerTocFragmentArgs();
        // The loader is set on the bundle before any key is read, so unparceling the bundle's
        // contents uses this class's loader.
        bundle.setClassLoader(ViewerTocFragmentArgs.class.getClassLoader());
        // bookId fails in two ways: a missing key, or a key mapped to null. Both throw before any
        // later key is examined.
        if (bundle.containsKey("bookId")) {
            String bookId;
            bookId = bundle.getString("bookId");
            if (bookId == null) {
                throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
            }
            __args.arguments.put("bookId", bookId);
        } else {
            throw new IllegalArgumentException("Required argument \"bookId\" is missing and does not have an android:defaultValue");
        }
        // toc must be present as a key, but its value may be null. A bundle holding bookId "b1"
        // and toc mapped to null is accepted, and getToc() then returns null.
        if (bundle.containsKey("toc")) {
            String toc;
            toc = bundle.getString("toc");
            __args.arguments.put("toc", toc);
        } else {
            throw new IllegalArgumentException("Required argument \"toc\" is missing and does not have an android:defaultValue");
        }
        // A missing epub defaults to true rather than to getBoolean's false. A bundle holding only
        // bookId and toc therefore gives getEpub() == true.
        if (bundle.containsKey("epub")) {
            boolean epub;
            epub = bundle.getBoolean("epub");
            __args.arguments.put("epub", epub);
        } else {
            __args.arguments.put("epub", true);
        }
        // Optional chapter keys are stored as explicit null entries when missing, so containsKey
        // is always true afterwards. An absent key and a passed null therefore compare equal.
        if (bundle.containsKey("currentChapterHref")) {
            String currentChapterHref;
            currentChapterHref = bundle.getString("currentChapterHref");
            __args.arguments.put("currentChapterHref", currentChapterHref);
        } else {
            __args.arguments.put("currentChapterHref", null);
        }
        if (bundle.containsKey("currentChapter")) {
            String currentChapter;
            currentChapter = bundle.getString("currentChapter");
            __args.arguments.put("currentChapter", currentChapter);
        } else {
            __args.arguments.put("currentChapter", null);
        }
        return __args;
    }

    /**
     * Applies the same required keys, null check and defaults as fromBundle, in the same order,
     * but reads values through SavedStateHandle.get.
     */
    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static ViewerTocFragmentArgs fromSavedStateHandle(
            @NonNull SavedStateHandle savedStateHandle) {
        ViewerTocFragmentArgs __args = new ViewerTocFragmentArgs();
        if (savedStateHandle.contains("bookId")) {
            String bookId;
            bookId = savedStateHandle.get("bookId");
            if (bookId == null) {
                throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
            }
            __args.arguments.put("bookId", bookId);
        } else {
            throw new IllegalArgumentException("Required argument \"bookId\" is missing and does not have an android:defaultValue");
        }
        if (savedStateHandle.contains("toc")) {
            String toc;
            toc = savedStateHandle.get("toc");
            __args.arguments.put("toc", toc);
        } else {
            throw new IllegalArgumentException("Required argument \"toc\" is missing and does not have an android:defaultValue");
        }
        if (savedStateHandle.contains("epub")) {
            boolean epub;
            // The stored object is unboxed into a primitive here, so the entry is expected to hold
            // a Boolean.
            epub = savedStateHandle.get("epub");
            __args.arguments.put("epub", epub);
        } else {
            __args.arguments.put("epub", true);
        }
        if (savedStateHandle.contains("currentChapterHref")) {
            String currentChapterHref;
            currentChapterHref = savedStateHandle.get("currentChapterHref");
            __args.arguments.put("currentChapterHref", currentChapterHref);
        } else {
            __args.arguments.put("currentChapterHref", null);
        }
        if (savedStateHandle.contains("currentChapter")) {
            String currentChapter;
            currentChapter = savedStateHandle.get("currentChapter");
            __args.arguments.put("currentChapter", currentChapter);
        } else {
            __args.arguments.put("currentChapter", null);
        }
        return __args;
    }

    /**
     * Never null on an instance made by either factory method, because both reject a null bookId.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public String getBookId() {
        return (String) arguments.get("bookId");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getToc() {
        return (String) arguments.get("toc");
    }

    /**
     * Unboxes the stored Boolean. After either factory method the key always holds one, with true
     * as the default.
     */
    @SuppressWarnings("unchecked")
    public boolean getEpub() {
        return !Boolean.FALSE.equals(arguments.get("epub"));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getCurrentChapterHref() {
        return (String) arguments.get("currentChapterHref");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getCurrentChapter() {
        return (String) arguments.get("currentChapter");
    }

    /**
     * bookId and toc are written only if present, while the remaining keys are always written:
     * epub as true and the chapter strings as null when absent. A map holding bookId and toc
     * therefore yields a bundle that fromBundle accepts unchanged.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle toBundle() {
        Bundle __outBundle = new Bundle();
        if (arguments.containsKey("bookId")) {
            String bookId = (String) arguments.get("bookId");
            __outBundle.putString("bookId", bookId);
        }
        if (arguments.containsKey("toc")) {
            String toc = (String) arguments.get("toc");
            __outBundle.putString("toc", toc);
        }
        if (arguments.containsKey("epub")) {
            boolean epub = (boolean) arguments.get("epub");
            __outBundle.putBoolean("epub", epub);
        } else {
            __outBundle.putBoolean("epub", true);
        }
        if (arguments.containsKey("currentChapterHref")) {
            String currentChapterHref = (String) arguments.get("currentChapterHref");
            __outBundle.putString("currentChapterHref", currentChapterHref);
        } else {
            __outBundle.putString("currentChapterHref", null);
        }
        if (arguments.containsKey("currentChapter")) {
            String currentChapter = (String) arguments.get("currentChapter");
            __outBundle.putString("currentChapter", currentChapter);
        } else {
            __outBundle.putString("currentChapter", null);
        }
        return __outBundle;
    }

    /**
     * Mirrors toBundle key for key, with the same defaults for epub and the chapter strings, so
     * fromSavedStateHandle can read the result back.
     */
    @SuppressWarnings("unchecked")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @NonNull
    public SavedStateHandle toSavedStateHandle() {
        SavedStateHandle __outSavedStateHandle = new SavedStateHandle();
        if (arguments.containsKey("bookId")) {
            String bookId = (String) arguments.get("bookId");
            __outSavedStateHandle.set("bookId", bookId);
        }
        if (arguments.containsKey("toc")) {
            String toc = (String) arguments.get("toc");
            __outSavedStateHandle.set("toc", toc);
        }
        if (arguments.containsKey("epub")) {
            boolean epub = (boolean) arguments.get("epub");
            __outSavedStateHandle.set("epub", epub);
        } else {
            __outSavedStateHandle.set("epub", true);
        }
        if (arguments.containsKey("currentChapterHref")) {
            String currentChapterHref = (String) arguments.get("currentChapterHref");
            __outSavedStateHandle.set("currentChapterHref", currentChapterHref);
        } else {
            __outSavedStateHandle.set("currentChapterHref", null);
        }
        if (arguments.containsKey("currentChapter")) {
            String currentChapter = (String) arguments.get("currentChapter");
            __outSavedStateHandle.set("currentChapter", currentChapter);
        } else {
            __outSavedStateHandle.set("currentChapter", null);
        }
        return __outSavedStateHandle;
    }

    /**
     * For each key in turn, compares presence first and then the value through its getter,
     * returning false at the first difference.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ViewerTocFragmentArgs that = (ViewerTocFragmentArgs) object;
        if (arguments.containsKey("bookId") != that.arguments.containsKey("bookId")) {
            return false;
        }
        if (getBookId() != null ? !getBookId().equals(that.getBookId()) : that.getBookId() != null) {
            return false;
        }
        if (arguments.containsKey("toc") != that.arguments.containsKey("toc")) {
            return false;
        }
        if (getToc() != null ? !getToc().equals(that.getToc()) : that.getToc() != null) {
            return false;
        }
        if (arguments.containsKey("epub") != that.arguments.containsKey("epub")) {
            return false;
        }
        if (getEpub() != that.getEpub()) {
            return false;
        }
        if (arguments.containsKey("currentChapterHref") != that.arguments.containsKey("currentChapterHref")) {
            return false;
        }
        if (getCurrentChapterHref() != null ? !getCurrentChapterHref().equals(that.getCurrentChapterHref()) : that.getCurrentChapterHref() != null) {
            return false;
        }
        if (arguments.containsKey("currentChapter") != that.arguments.containsKey("currentChapter")) {
            return false;
        }
        return getCurrentChapter() != null ? getCurrentChapter().equals(that.getCurrentChapter()) : that.getCurrentChapter() == null;
    }

    /**
     * Folds the five values with multiplier 31, using 0 for a null string and 1 or 0 for epub.
     * With every string null and epub true, the result runs 1, 31, 961, 29792, 923552, 28630112.
     * Equal instances have equal getter values, so they hash equally.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getBookId() != null ? getBookId().hashCode() : 0);
        result = 31 * result + (getToc() != null ? getToc().hashCode() : 0);
        result = 31 * result + (getEpub() ? 1 : 0);
        result = 31 * result + (getCurrentChapterHref() != null ? getCurrentChapterHref().hashCode() : 0);
        result = 31 * result + (getCurrentChapter() != null ? getCurrentChapter().hashCode() : 0);
        return result;
    }

    /**
     * Built from the getters, so a null string prints as "null".
     */
    @Override
    public String toString() {
        return "ViewerTocFragmentArgs{"
                + "bookId=" + getBookId()
                + ", toc=" + getToc()
                + ", epub=" + getEpub()
                + ", currentChapterHref=" + getCurrentChapterHref()
                + ", currentChapter=" + getCurrentChapter()
                + "}";
    }

    /**
     * Mutable counterpart that callers use to assemble arguments before build(). Setters return
     * this so calls can be chained.
     */
    public static final class Builder {
        private final HashMap arguments = new HashMap();

        /**
         * Puts only bookId and toc. The epub and chapter keys stay absent until their setters run,
         * and toBundle on the built instance then writes the defaults for them.
         */
        @SuppressWarnings("unchecked")
        public Builder(@NonNull String bookId, @Nullable String toc) {
            if (bookId == null) {
                throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("bookId", bookId);
            this.arguments.put("toc", toc);
        }

        /**
         * Starts from every entry of an existing instance, including its defaults and explicit
         * nulls, so only the keys that are then set change.
         */
        @SuppressWarnings("unchecked")
        public Builder(@NonNull ViewerTocFragmentArgs original) {
            this.arguments.putAll(original.arguments);
        }

        /**
         * The builder's map is copied, so the builder can keep being changed or reused after this
         * call without affecting the result.
         */
        @NonNull
        public ViewerTocFragmentArgs build() {
            ViewerTocFragmentArgs result = new ViewerTocFragmentArgs(arguments);
            return result;
        }

        /**
         * Rejects null just as the factory methods do, so a built instance keeps a non-null
         * bookId.
         */
        @NonNull
        public Builder setBookId(@NonNull String bookId) {
            if (bookId == null) {
                throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("bookId", bookId);
            return this;
        }

        @NonNull
        public Builder setToc(@Nullable String toc) {
            this.arguments.put("toc", toc);
            return this;
        }

        @NonNull
        public Builder setEpub(boolean epub) {
            this.arguments.put("epub", epub);
            return this;
        }

        @NonNull
        public Builder setCurrentChapterHref(@Nullable String currentChapterHref) {
            this.arguments.put("currentChapterHref", currentChapterHref);
            return this;
        }

        @NonNull
        public Builder setCurrentChapter(@Nullable String currentChapter) {
            this.arguments.put("currentChapter", currentChapter);
            return this;
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public String getBookId() {
            return (String) arguments.get("bookId");
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public String getToc() {
            return (String) arguments.get("toc");
        }

        /**
         * Reads back the value put by setEpub or copied from an existing instance.
         */
        @SuppressWarnings("unchecked")
        public boolean getEpub() {
            return arguments.containsKey("epub") ? (boolean) arguments.get("epub") : true;
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public String getCurrentChapterHref() {
            return (String) arguments.get("currentChapterHref");
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public String getCurrentChapter() {
            return (String) arguments.get("currentChapter");
        }
    }
}
