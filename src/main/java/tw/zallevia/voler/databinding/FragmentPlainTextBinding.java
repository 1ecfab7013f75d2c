/*
 * Wraps the fragment_plain_text layout so callers reach its root FrameLayout and two required
 * children through typed, final fields instead of repeated lookups. Both inflate overloads end in
 * bind, which finds each child under the root and passes them to the private constructor, the only
 * way an instance is made. If either child is absent, bind throws a NullPointerException naming
 * that ID, so every field is non-null once an instance exists.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.HeaderView;

public final class FragmentPlainTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView plainText;

  @NonNull
  public final HeaderView plainTextHeader;

  private FragmentPlainTextBinding(@NonNull FrameLayout rootView, @NonNull TextView plainText,
      @NonNull HeaderView plainTextHeader) {
    this.rootView = rootView;
    this.plainText = plainText;
    this.plainTextHeader = plainTextHeader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlainTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlainTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false; inflating with attach true would return the parent, but
    // bind needs the layout's own root. The parent still supplies layout params, and addView below
    // does the attaching.
    View root = inflater.inflate(R.layout.fragment_plain_text, parent, false);
    // Passing attachToParent as true requires a non-null parent, since addView is then called on
    // it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlainTextBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its ID so the error can name it.
    int id;
    missingId: {
      id = R.id.plain_text;
      TextView plainText = ViewBindings.findChildViewById(rootView, id);
      if (plainText == null) {
        break missingId;
      }

      id = R.id.plain_text_header;
      HeaderView plainTextHeader = ViewBindings.findChildViewById(rootView, id);
      if (plainTextHeader == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new FragmentPlainTextBinding((FrameLayout) rootView, plainText, plainTextHeader);
    }
    // Reached only by a break, when id holds the first ID not found in check order. For example,
    // if plain_text is found but plain_text_header is absent, id stays at R.id.plain_text_header
    // and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
