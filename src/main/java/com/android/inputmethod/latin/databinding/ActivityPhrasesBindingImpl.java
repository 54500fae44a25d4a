/*
 * Concrete binding that DataBinderMapperImpl creates for activity_phrases. The constructor finds
 * the three views and passes them, with a field count of 0, to ActivityPhrasesBinding. Every
 * binding hook does nothing or reports that there is nothing pending.
 */
package com.android.inputmethod.latin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.android.inputmethod.latin.R;

/**
 * The concrete binding of R.layout.activity_phrases, as the data-binding generator writes it for a
 * layout with no variables: there is nothing to bind beyond the views.
 */
public class ActivityPhrasesBindingImpl extends ActivityPhrasesBinding {
  public ActivityPhrasesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The views must come in the order ActivityPhrasesBinding's constructor takes them; each is
    // found by id in the given root.
    super(bindingComponent, root, 0, root.findViewById(R.id.ib_remove_ads),
        root.findViewById(R.id.mb_app_bar), root.findViewById(R.id.nav_host_fragment));
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    // Never anything pending, so executing pending bindings has no work.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // False tells the caller that no variable with that id exists here.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
