/*
 * Typed handles to the views of fragment_phrases. inflate creates the layout without a parent, and
 * the private constructor finds the load-more button, progress bar and list by id once.
 */
package com.android.inputmethod.latin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.android.inputmethod.latin.R;
import com.google.android.material.button.MaterialButton;

/**
 * View binding for R.layout.fragment_phrases, as the view-binding generator writes it.
 */
public final class FragmentPhrasesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton buttonLoadMore;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final RecyclerView recPhrases;

  private FragmentPhrasesBinding(@NonNull View rootView) {
    // The layout's root must be a RelativeLayout, or this cast throws ClassCastException.
    this.rootView = (RelativeLayout) rootView;
    this.buttonLoadMore = rootView.findViewById(R.id.button_load_more);
    this.loadingProgressBar = rootView.findViewById(R.id.loading_progress_bar);
    // findViewById returns null for an id absent from the layout, despite @NonNull.
    this.recPhrases = rootView.findViewById(R.id.rec_phrases);
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhrasesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent, so the caller attaches the root, e.g. by returning it from
    // onCreateView.
    return new FragmentPhrasesBinding(inflater.inflate(R.layout.fragment_phrases, null, false));
  }
}
