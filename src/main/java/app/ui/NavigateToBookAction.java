/*
 * Opens the book screen for a stored book id from a BookshelfFragment. When invoked, it finds the
 * fragment's NavController, puts the id into a Bundle under "bookId", and navigates to a fixed
 * destination id with no NavOptions. The kind chosen at construction picks a branch, and all three
 * branches run the same steps, so kind has no effect on the outcome.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;

import androidx.navigation.NavController;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import tw.zallevia.voler.fragments.BookshelfFragment;

public final class NavigateToBookAction implements Function0 {
    public final int kind;
    public final BookshelfFragment fragment;
    public final String bookId;

    public NavigateToBookAction(BookshelfFragment fragment, String bookId, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.bookId = bookId;
    }

    public final Object invoke() {
        switch (kind) {
            case 0: {
                // findNavController is called outside the try, so its failure when the fragment is
                // not hosted in a navigation host propagates to the caller.
                NavController navController = androidx.navigation.fragment.NavHostFragment.findNavController(this.fragment);
                HashMap map = new HashMap<>();
                String bookId = this.bookId;
                // This IllegalArgumentException is thrown before the try begins, so a null bookId
                // reaches the caller instead of being logged.
                if (bookId == null) {
                    throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
                }
                map.put("bookId", bookId);
                // The try covers only Bundle building and navigate, where the Navigation library
                // throws IllegalArgumentException if the current destination cannot reach the
                // target.
                try {
                    Bundle bundle = new Bundle();
                    if (map.containsKey("bookId")) {
                        bundle.putString("bookId", (String) map.get("bookId"));
                    }
                    // The null third argument means default navigation options; the destination id
                    // is the same in every branch.
                    navController.navigate(2131296335, bundle, null);
                } catch (IllegalArgumentException e) {
                    // The navigation failure is logged and swallowed, so invoke still returns Unit
                    // and the UI stays where it was.
                    Log.e("NavControllerExt", "Navigation failed", e);
                }
                return Unit.INSTANCE;
            }
            // Same steps as kind 0: find the controller, reject a null id, then navigate with the
            // id in the Bundle.
            case 1: {
                NavController navController = androidx.navigation.fragment.NavHostFragment.findNavController(this.fragment);
                HashMap map = new HashMap<>();
                String bookId = this.bookId;
                if (bookId == null) {
                    throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
                }
                map.put("bookId", bookId);
                try {
                    Bundle bundle = new Bundle();
                    if (map.containsKey("bookId")) {
                        bundle.putString("bookId", (String) map.get("bookId"));
                    }
                    navController.navigate(2131296335, bundle, null);
                } catch (IllegalArgumentException e) {
                    Log.e("NavControllerExt", "Navigation failed", e);
                }
                return Unit.INSTANCE;
            }
            // Any kind other than 0 or 1 lands here and performs the identical navigation.
            default: {
                NavController navController = androidx.navigation.fragment.NavHostFragment.findNavController(this.fragment);
                HashMap map = new HashMap<>();
                String bookId = this.bookId;
                if (bookId == null) {
                    throw new IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.");
                }
                map.put("bookId", bookId);
                try {
                    Bundle bundle = new Bundle();
                    if (map.containsKey("bookId")) {
                        bundle.putString("bookId", (String) map.get("bookId"));
                    }
                    navController.navigate(2131296335, bundle, null);
                } catch (IllegalArgumentException e) {
                    Log.e("NavControllerExt", "Navigation failed", e);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
