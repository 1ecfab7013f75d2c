/*
 * Describes the navigation action from the web view screen to a book screen, carrying one required
 * bookId. Callers obtain it only through the static factory, since both this class's and the
 * action's constructors are private. The navigation framework reads the destination through
 * getActionId and the argument Bundle through getArguments. equals and hashCode combine the
 * argument with the action id.
 */
package tw.zallevia.voler.fragments;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import tw.zallevia.voler.R;

@SuppressWarnings("unused")
public class WebViewFragmentDirections {
    /**
     * Holds only the static factory, so it is never instantiated.
     */
    private WebViewFragmentDirections() {
    }

    @NonNull
    public static ActionWebViewFragment2ToBookFragment actionWebViewFragment2ToBookFragment(
            @NonNull String bookId) {
        return new ActionWebViewFragment2ToBookFragment(bookId);
    }

    /**
     * The bookId is held in a map, so getArguments and equals can test it by key in the same way
     * as the argument classes do.
     */
    public static class ActionWebViewFragment2ToBookFragment implements NavDirections {
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        private ActionWebViewFragment2ToBookFragment(@NonNull String bookId) {
            if (bookId == null) {
                throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("bookId", bookId);
        }

        /**
         * Replaces the bookId on this same object and returns it, so the value can be changed
         * after the factory call.
         */
        @SuppressWarnings("unchecked")
        @NonNull
        public ActionWebViewFragment2ToBookFragment setBookId(@NonNull String bookId) {
            if (bookId == null) {
                throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("bookId", bookId);
            return this;
        }

        /**
         * Builds a fresh Bundle on each call with the current bookId, so a later setBookId is
         * reflected in the next call.
         */
        @Override
        @SuppressWarnings("unchecked")
        @NonNull
        public Bundle getArguments() {
            Bundle __outBundle = new Bundle();
            if (arguments.containsKey("bookId")) {
                String bookId = (String) arguments.get("bookId");
                __outBundle.putString("bookId", bookId);
            }
            return __outBundle;
        }

        @Override
        @IdRes
        public int getActionId() {
            return R.id.action_webViewFragment2_to_bookFragment;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getBookId() {
            return (String) arguments.get("bookId");
        }

        /**
         * Compares the presence of bookId, its value and the action id. Two actions with the same
         * bookId are equal.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionWebViewFragment2ToBookFragment that = (ActionWebViewFragment2ToBookFragment) object;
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

        /**
         * Computed as 31 * (31 + bookId.hashCode()) + the action id, which matches the fields that
         * equals compares.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getBookId() != null ? getBookId().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionWebViewFragment2ToBookFragment(actionId=" + getActionId() + "){"
                    + "bookId=" + getBookId()
                    + "}";
        }
    }
}
