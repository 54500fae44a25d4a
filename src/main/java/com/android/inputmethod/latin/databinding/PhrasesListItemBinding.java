/*
 * Typed handles to the views of one phrases_list_item row. inflate builds the row with the
 * parent's layout params, and the constructor finds the chip and the two text views by id. Unlike
 * the other bindings, the root itself is the exposed card field.
 */
package com.android.inputmethod.latin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.inputmethod.latin.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;

/**
 * View binding for R.layout.phrases_list_item, as the view-binding generator writes it.
 */
public final class PhrasesListItemBinding implements ViewBinding {
  @NonNull
  public final MaterialCardView parentCardview;

  @NonNull
  public final Chip difficultyChip;

  @NonNull
  public final TextView txtPhraseLeft;

  @NonNull
  public final TextView txtPhraseRight;

  private PhrasesListItemBinding(@NonNull View rootView) {
    // The layout's root must be a MaterialCardView, or this cast throws ClassCastException.
    this.parentCardview = (MaterialCardView) rootView;
    this.difficultyChip = rootView.findViewById(R.id.difficulty_chip);
    this.txtPhraseLeft = rootView.findViewById(R.id.txt_phrase_left);
    this.txtPhraseRight = rootView.findViewById(R.id.txt_phrase_right);
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return parentCardview;
  }

  @NonNull
  public static PhrasesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent gives the root its layout params without attaching it, so attaching
    // stays the caller's choice.
    View root = inflater.inflate(R.layout.phrases_list_item, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return new PhrasesListItemBinding(root);
  }
}
