/*
 * Handles taps on the library screen, picking a destination from the mode number given at
 * construction. Most modes build a Bundle holding one "type" argument, book or magazine, and
 * navigate straight to one of two destination ids. If navigation throws IllegalArgumentException,
 * those modes log the error instead of crashing. Modes 1 and 2 instead hand
 * FragmentUtils.navigateSafely a LibraryPopularArgs action that pairs the type with a weekly
 * periodicity. The nav controller is looked up from the fragment on each click, so the listener
 * keeps no navigation state of its own.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentKt;

import java.util.HashMap;

import app.util3.FragmentUtils;
import tw.zallevia.voler.enums.BookType;
import tw.zallevia.voler.enums.Periodicity;
import tw.zallevia.voler.fragments.LibraryFragment;

public final class LibraryNavClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Values 0 to 6 have their own cases, and any other value falls
     * to the default, which acts like case 0.
     */
    public final int mode;
    public final LibraryFragment fragment;

    public LibraryNavClickListener(LibraryFragment libraryFragment, int i5) {
        this.mode = i5;
        this.fragment = libraryFragment;
    }

    @Override
    public final void onClick(View view) {
        // Mode to destination: 0 and default send magazine to 2131296350. Mode 3 sends book and
        // mode 4 sends magazine to 2131296353. Modes 5 and 6 send book to 2131296350. Modes 1 and
        // 2 open the weekly popular list for books and for magazines.
        switch (this.mode) {
            case 0: {
                NavController navController = FragmentKt.findNavController(this.fragment);
                String type = BookType.Magazine.getValue();
                HashMap hashMap = new HashMap();
                // Rejects a null enum value before it enters the map. This throw sits outside the
                // try, so the handler below does not catch it.
                if (type == null) {
                    throw new IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.");
                }
                hashMap.put("type", type);
                // NavController.navigate throws IllegalArgumentException when the current
                // destination cannot reach the target id. Catching it here turns that failure into
                // a log line instead of a crash.
                try {
                    Bundle bundle = new Bundle();
                    // The map always holds "type" at this point, so the copy always happens. The
                    // null passed to navigate means default navigation options.
                    if (hashMap.containsKey("type")) {
                        bundle.putString("type", (String) hashMap.get("type"));
                    }
                    navController.navigate(2131296350, bundle, null);
                } catch (IllegalArgumentException e) {
                    Log.e("NavControllerExt", "Navigation failed", e);
                }
                break;
            }
            case 1:
                // Passes an action object instead of a raw id. Its getActionId and getArguments
                // supply the target plus the type and weekly periodicity.
                FragmentUtils.navigateSafely(FragmentKt.findNavController(this.fragment), new LibraryPopularArgs(BookType.Book.getValue(), Periodicity.Weekly.getValue()));
                break;
            case 2:
                // Same as mode 1, but with the magazine type.
                FragmentUtils.navigateSafely(FragmentKt.findNavController(this.fragment), new LibraryPopularArgs(BookType.Magazine.getValue(), Periodicity.Weekly.getValue()));
                break;
            case 3: {
                NavController navController = FragmentKt.findNavController(this.fragment);
                String type = BookType.Book.getValue();
                HashMap hashMap = new HashMap();
                if (type == null) {
                    throw new IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.");
                }
                hashMap.put("type", type);
                try {
                    Bundle bundle = new Bundle();
                    if (hashMap.containsKey("type")) {
                        bundle.putString("type", (String) hashMap.get("type"));
                    }
                    navController.navigate(2131296353, bundle, null);
                } catch (IllegalArgumentException e) {
                    Log.e("NavControllerExt", "Navigation failed", e);
                }
                break;
            }
            case 4: {
                NavController navController = FragmentKt.findNavController(this.fragment);
                String type = BookType.Magazine.getValue();
                HashMap hashMap = new HashMap();
                if (type == null) {
                    throw new IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.");
                }
                hashMap.put("type", type);
                try {
                    Bundle bundle = new Bundle();
                    if (hashMap.containsKey("type")) {
                        bundle.putString("type", (String) hashMap.get("type"));
                    }
                    // Reaches the same destination id as case 3; only the type passed differs.
                    navController.navigate(2131296353, bundle, null);
                } catch (IllegalArgumentException e) {
                    Log.e("NavControllerExt", "Navigation failed", e);
                }
                break;
            }
            case 5: {
                NavController navController = FragmentKt.findNavController(this.fragment);
                String type = BookType.Book.getValue();
                HashMap hashMap = new HashMap();
                if (type == null) {
                    throw new IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.");
                }
                hashMap.put("type", type);
                try {
                    Bundle bundle = new Bundle();
                    if (hashMap.containsKey("type")) {
                        bundle.putString("type", (String) hashMap.get("type"));
                    }
                    navController.navigate(2131296350, bundle, null);
                } catch (IllegalArgumentException e) {
                    Log.e("NavControllerExt", "Navigation failed", e);
                }
                break;
            }
            case 6: {
                NavController navController = FragmentKt.findNavController(this.fragment);
                String type = BookType.Book.getValue();
                HashMap hashMap = new HashMap();
                if (type == null) {
                    throw new IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.");
                }
                hashMap.put("type", type);
                try {
                    Bundle bundle = new Bundle();
                    if (hashMap.containsKey("type")) {
                        bundle.putString("type", (String) hashMap.get("type"));
                    }
                    navController.navigate(2131296350, bundle, null);
                } catch (IllegalArgumentException e) {
                    Log.e("NavControllerExt", "Navigation failed", e);
                }
                break;
            }
            // Any unlisted mode, including negative values, lands here and repeats case 0's
            // magazine navigation.
            default: {
                NavController navController = FragmentKt.findNavController(this.fragment);
                String type = BookType.Magazine.getValue();
                HashMap hashMap = new HashMap();
                if (type == null) {
                    throw new IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.");
                }
                hashMap.put("type", type);
                try {
                    Bundle bundle = new Bundle();
                    if (hashMap.containsKey("type")) {
                        bundle.putString("type", (String) hashMap.get("type"));
                    }
                    navController.navigate(2131296350, bundle, null);
                } catch (IllegalArgumentException e) {
                    Log.e("NavControllerExt", "Navigation failed", e);
                }
                break;
            }
        }
    }
}
