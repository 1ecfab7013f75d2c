/*
 * Holds the search history row, a ConstraintLayout root with a clear icon and a text view, looked
 * up by id. inflate always routes through bind. bind checks clear_history before history_text, so
 * when both are missing the exception names clear_history.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;

public final class ComponentSearchHistoryItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView clearHistory;

  @NonNull
  public final TextView historyText;

  private ComponentSearchHistoryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView clearHistory, @NonNull TextView historyText) {
    this.rootView = rootView;
    this.clearHistory = clearHistory;
    this.historyText = historyText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentSearchHistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentSearchHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; when attachToParent is true the code adds the root itself, which
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.component_search_history_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentSearchHistoryItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.clear_history;
      ImageView clearHistory = ViewBindings.findChildViewById(rootView, id);
      if (clearHistory == null) {
        break missingId;
      }

      id = R.id.history_text;
      TextView historyText = ViewBindings.findChildViewById(rootView, id);
      if (historyText == null) {
        break missingId;
      }

      // Both children were found by this point; the root cast fails with ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new ComponentSearchHistoryItemBinding((ConstraintLayout) rootView, clearHistory,
          historyText);
    }
    // The id left from the failed lookup is mapped to its resource name for the message; for
    // example, a missing history_text gives a name ending in id/history_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
