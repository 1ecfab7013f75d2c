/*
 * Wraps the loading spinner layout so callers can reach its shadow frame, label and progress bar
 * through typed fields instead of repeated id lookups. Callers either inflate the layout here or
 * pass an existing root to bind, and both paths end in bind. bind resolves every child once and
 * either returns a complete binding or throws. The root ConstraintLayout is exposed twice, through
 * getRoot and through loadingSpinnerLayout, and both hold the same object.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;

public final class CustomViewLoadingSpinnerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, because bind casts the root itself rather than looking up a child.
   */
  @NonNull
  public final ConstraintLayout loadingSpinnerLayout;

  @NonNull
  public final FrameLayout loadingSpinnerShadow;

  @NonNull
  public final TextView loadingSpinnerText;

  @NonNull
  public final ProgressBar progressBar;

  private CustomViewLoadingSpinnerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout loadingSpinnerLayout, @NonNull FrameLayout loadingSpinnerShadow,
      @NonNull TextView loadingSpinnerText, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.loadingSpinnerLayout = loadingSpinnerLayout;
    this.loadingSpinnerShadow = loadingSpinnerShadow;
    this.loadingSpinnerText = loadingSpinnerText;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomViewLoadingSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomViewLoadingSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // done separately so that bind always receives the layout root and not the parent. When
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.custom_view_loading_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomViewLoadingSpinnerBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root of another type fails with ClassCastException
    // rather than the missing-view message.
    ConstraintLayout loadingSpinnerLayout = (ConstraintLayout) rootView;

    int id;
    // Each step stores its id before the lookup, so a null result breaks out with id naming the
    // first missing view. For example, if only the text view is absent, id equals
    // R.id.loading_spinner_text when the block exits.
    missingId: {
      id = R.id.loading_spinner_shadow;
      FrameLayout loadingSpinnerShadow = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinnerShadow == null) {
        break missingId;
      }

      id = R.id.loading_spinner_text;
      TextView loadingSpinnerText = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinnerText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new CustomViewLoadingSpinnerBinding((ConstraintLayout) rootView, loadingSpinnerLayout,
          loadingSpinnerShadow, loadingSpinnerText, progressBar);
    }
    // Reached only through a break. The numeric id is turned into its resource name so the message
    // shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
