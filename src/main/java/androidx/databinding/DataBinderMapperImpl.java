/*
 * Maps layout ids to bindings for DataBindingUtil. Only activity_phrases gets a binding, built
 * from its inflated root view. The view-array, tag and BR-id lookups always answer null or 0.
 */
package androidx.databinding;

import android.view.View;

import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.databinding.ActivityPhrasesBindingImpl;

/**
 * The app's data-binding mapper, which the data-binding generator writes for each app and
 * DataBindingUtil loads by this name: it maps the app's one data-binding layout to its binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Any other layout id yields null rather than an exception.
    return layoutId == R.layout.activity_phrases ? new ActivityPhrasesBindingImpl(component, view) : null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    return null;
  }
}
