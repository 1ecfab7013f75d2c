/*
 * Binds the fragment_scan_binding layout, whose FrameLayout root must hold a SurfaceView with the
 * camera_surface_view ID. inflate builds the tree and passes it to bind, and bind either returns
 * an instance holding both views or throws a NullPointerException naming the missing ID.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;

public final class FragmentScanBindingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SurfaceView cameraSurfaceView;

  private FragmentScanBindingBinding(@NonNull FrameLayout rootView,
      @NonNull SurfaceView cameraSurfaceView) {
    this.rootView = rootView;
    this.cameraSurfaceView = cameraSurfaceView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScanBindingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScanBindingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind gets the layout root; attachToParent true needs a
    // non-null parent for the addView call.
    View root = inflater.inflate(R.layout.fragment_scan_binding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScanBindingBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its ID so the error can name it.
    int id;
    // Only one lookup is made, so a failure here always names camera_surface_view.
    missingId: {
      id = R.id.camera_surface_view;
      SurfaceView cameraSurfaceView = ViewBindings.findChildViewById(rootView, id);
      if (cameraSurfaceView == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a FrameLayout.
      return new FragmentScanBindingBinding((FrameLayout) rootView, cameraSurfaceView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
