/*
 * Declares the data-binding holder for the region site section layout: it exposes the RecyclerView
 * and a bindable region text property whose setter is left abstract. Every inflate and bind
 * overload funnels into ViewDataBinding with this layout id, using either the library's default
 * binding component or one the caller passes in. The result is cast back to this type.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import tw.zallevia.voler.R;

public abstract class ComponentRegionSiteSectionBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView siteRecycler;

  @Bindable
  protected String mRegionText;

  protected ComponentRegionSiteSectionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView siteRecycler) {
    super(_bindingComponent, _root, _localFieldCount);
    this.siteRecycler = siteRecycler;
  }

  /**
   * Abstract, so the concrete binding decides how the text reaches the views; getRegionText
   * returns only what is stored in mRegionText.
   */
  public abstract void setRegionText(@Nullable String regionText);

  @Nullable
  public String getRegionText() {
    return mRegionText;
  }

  @NonNull
  public static ComponentRegionSiteSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ComponentRegionSiteSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Unlike the view-binding holders beside it, attaching is left to inflateInternal, with
    // attachToRoot passed straight through.
    return ViewDataBinding.<ComponentRegionSiteSectionBinding>inflateInternal(inflater, R.layout.component_region_site_section, root, attachToRoot, component);
  }

  @NonNull
  public static ComponentRegionSiteSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no parent layout params.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ComponentRegionSiteSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ComponentRegionSiteSectionBinding>inflateInternal(inflater, R.layout.component_region_site_section, null, false, component);
  }

  @NonNull
  public static ComponentRegionSiteSectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ComponentRegionSiteSectionBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ComponentRegionSiteSectionBinding)bind(component, view, R.layout.component_region_site_section);
  }
}
