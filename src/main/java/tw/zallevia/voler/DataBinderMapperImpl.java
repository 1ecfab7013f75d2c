package tw.zallevia.voler;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import android.util.SparseIntArray;
import android.view.View;

import ui.binding.TitleItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the binding class for a view by a fixed layout entry and checks the view's tag before
 * building it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  // Maps layout resource ids to the binding type created for them.
  public static final SparseIntArray layoutTypes = new SparseIntArray(1);

  static {
    layoutTypes.put(2131492918, 1);
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // Lists the base adapters mapper as a dependency so its bindings can be resolved as well.
    ArrayList<DataBinderMapper> newList = new ArrayList<DataBinderMapper>(1);
    newList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return newList;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // The requested layout id is looked up in the mapped layouts.
    int localizedLayoutId = layoutTypes.get(layoutId);
    // SparseIntArray.get returns 0 for an absent key, so a missing entry falls through to null.
    if(localizedLayoutId > 0) {
      Object tag = view.getTag();
      // Without a tag, the layout variant cannot be checked.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // Only this exact tag string is accepted. Any other tag throws instead of returning
          // null.
          if("layout/component_region_site_section_0".equals(tag)) {
            return new ui.binding.TitleItemViewHolder(view);
          }
          throw new IllegalArgumentException("The tag for component_region_site_section is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /** The one bound layout has a single root, so a multi-root lookup finds nothing. */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public final int getLayoutId(String tag) {
    return "layout/component_region_site_section_0".equals(tag) ? 2131492918 : 0;
  }

  /** The layout declares no BR variables. */
  @Override
  public final String convertBrIdToString(int localId) {
    return null;
  }
}
