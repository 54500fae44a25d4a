/*
 * Typed handles to the views of activity_main. inflate creates the layout without a parent, and
 * the private constructor looks up each child by id once. Callers then use the fields instead of
 * findViewById.
 */
package com.android.inputmethod.latin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.android.inputmethod.latin.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

/**
 * View binding for R.layout.activity_main, as the view-binding generator writes it.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton ibRemoveAds;

  @NonNull
  public final MaterialToolbar mbAppBar;

  @NonNull
  public final FragmentContainerView navHostFragment;

  @NonNull
  public final RelativeLayout rlAdLoading;

  private ActivityMainBinding(@NonNull View rootView) {
    // The layout's root must be a RelativeLayout, or this cast throws ClassCastException.
    this.rootView = (RelativeLayout) rootView;
    // findViewById returns null for an id absent from the layout, despite @NonNull.
    this.ibRemoveAds = rootView.findViewById(R.id.ib_remove_ads);
    this.mbAppBar = rootView.findViewById(R.id.mb_app_bar);
    this.navHostFragment = rootView.findViewById(R.id.nav_host_fragment);
    this.rlAdLoading = rootView.findViewById(R.id.rl_ad_loading);
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent, so the caller attaches the root, e.g. through setContentView.
    return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
  }
}
