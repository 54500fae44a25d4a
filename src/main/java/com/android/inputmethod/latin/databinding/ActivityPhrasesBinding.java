/*
 * Data-binding class for the activity_phrases layout that holds its remove-ads button, app bar and
 * navigation host container as final view references. Every inflate and bind route ends in
 * ViewDataBinding's inflateInternal or bind with R.layout.activity_phrases, and the overloads
 * without a component argument pass DataBindingUtil's default component.
 */
package com.android.inputmethod.latin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.android.inputmethod.latin.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public abstract class ActivityPhrasesBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton ibRemoveAds;

  @NonNull
  public final MaterialToolbar mbAppBar;

  @NonNull
  public final FragmentContainerView navHostFragment;

  protected ActivityPhrasesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton ibRemoveAds, MaterialToolbar mbAppBar, FragmentContainerView navHostFragment) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ibRemoveAds = ibRemoveAds;
    this.mbAppBar = mbAppBar;
    this.navHostFragment = navHostFragment;
  }

  @NonNull
  public static ActivityPhrasesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPhrasesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The explicit type argument makes inflateInternal return this binding type, so no cast is
    // needed; the view is added to root only when attachToRoot is true.
    return ViewDataBinding.<ActivityPhrasesBinding>inflateInternal(inflater, R.layout.activity_phrases, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPhrasesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPhrasesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the inflated root stays detached, and the caller
    // must add getRoot() to a window or container itself.
    return ViewDataBinding.<ActivityPhrasesBinding>inflateInternal(inflater, R.layout.activity_phrases, null, false, component);
  }

  @NonNull
  public static ActivityPhrasesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPhrasesBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from activity_phrases, since the binding is
    // looked up by that layout id.
    return (ActivityPhrasesBinding)bind(component, view, R.layout.activity_phrases);
  }
}
