/*
 * Binds the common-library site screen, which holds a completion button and five regional
 * sections. Each section is a view that gets its own ComponentRegionSiteSectionBinding. bind finds
 * the button first. For each section, it finds the view and wraps it with
 * ComponentRegionSiteSectionBinding.bind, so the fields hold nested bindings rather than raw
 * views. The outer binding is built only once all six lookups and five nested binds have
 * completed. inflate simply creates the layout and hands its root to bind.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.RegularButtonView;

public final class FragmentBindSiteCommonLibraryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RegularButtonView bindSiteCompletionButton;

  /**
   * Nested binding for the section view. The section's view itself is not kept as a separate field
   * here, so callers reach it through this object.
   */
  @NonNull
  public final ComponentRegionSiteSectionBinding centralSection;

  @NonNull
  public final ComponentRegionSiteSectionBinding easternSection;

  @NonNull
  public final ComponentRegionSiteSectionBinding northernSection;

  @NonNull
  public final ComponentRegionSiteSectionBinding outlyingSection;

  @NonNull
  public final ComponentRegionSiteSectionBinding southernSection;

  public FragmentBindSiteCommonLibraryBinding(@NonNull FrameLayout rootView,
      @NonNull RegularButtonView bindSiteCompletionButton,
      @NonNull ComponentRegionSiteSectionBinding centralSection,
      @NonNull ComponentRegionSiteSectionBinding easternSection,
      @NonNull ComponentRegionSiteSectionBinding northernSection,
      @NonNull ComponentRegionSiteSectionBinding outlyingSection,
      @NonNull ComponentRegionSiteSectionBinding southernSection) {
    this.rootView = rootView;
    this.bindSiteCompletionButton = bindSiteCompletionButton;
    this.centralSection = centralSection;
    this.easternSection = easternSection;
    this.northernSection = northernSection;
    this.outlyingSection = outlyingSection;
    this.southernSection = southernSection;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBindSiteCommonLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBindSiteCommonLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind gets the layout root. When attachToParent is true, parent must be
    // non-null for addView.
    View root = inflater.inflate(R.layout.fragment_bind_site_common_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBindSiteCommonLibraryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The button is checked before any section, so a missing button is reported even when
      // sections are also absent.
      id = R.id.bind_site_completion_button;
      RegularButtonView bindSiteCompletionButton = ViewBindings.findChildViewById(rootView, id);
      if (bindSiteCompletionButton == null) {
        break missingId;
      }

      id = R.id.central_section;
      // Found as a plain View because it only serves as input to the nested bind. A null here
      // breaks out with id still set to central_section.
      View centralSection = ViewBindings.findChildViewById(rootView, id);
      if (centralSection == null) {
        break missingId;
      }
      // Runs right after the lookup and before later sections are searched. An exception from the
      // nested bind therefore leaves this method before the eastern, northern, outlying or
      // southern sections are checked.
      ComponentRegionSiteSectionBinding binding_centralSection = ComponentRegionSiteSectionBinding.bind(centralSection);

      id = R.id.eastern_section;
      View easternSection = ViewBindings.findChildViewById(rootView, id);
      if (easternSection == null) {
        break missingId;
      }
      ComponentRegionSiteSectionBinding binding_easternSection = ComponentRegionSiteSectionBinding.bind(easternSection);

      id = R.id.northern_section;
      View northernSection = ViewBindings.findChildViewById(rootView, id);
      if (northernSection == null) {
        break missingId;
      }
      ComponentRegionSiteSectionBinding binding_northernSection = ComponentRegionSiteSectionBinding.bind(northernSection);

      id = R.id.outlying_section;
      View outlyingSection = ViewBindings.findChildViewById(rootView, id);
      if (outlyingSection == null) {
        break missingId;
      }
      ComponentRegionSiteSectionBinding binding_outlyingSection = ComponentRegionSiteSectionBinding.bind(outlyingSection);

      id = R.id.southern_section;
      View southernSection = ViewBindings.findChildViewById(rootView, id);
      if (southernSection == null) {
        break missingId;
      }
      // Southern is the last lookup, so reaching the next statement means every required view was
      // found and wrapped.
      ComponentRegionSiteSectionBinding binding_southernSection = ComponentRegionSiteSectionBinding.bind(southernSection);

      // Passes the nested bindings, not the section views, in the constructor's parameter order.
      // The root is cast to FrameLayout only at this point.
      return new FragmentBindSiteCommonLibraryBinding((FrameLayout) rootView,
          bindSiteCompletionButton, binding_centralSection, binding_easternSection,
          binding_northernSection, binding_outlyingSection, binding_southernSection);
    }
    // Only a null from this method's own lookups reaches here. Exceptions thrown inside
    // ComponentRegionSiteSectionBinding.bind propagate without passing through this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
