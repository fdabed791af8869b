/*
 * Abstract base for the settings screen binding. It holds final references to the back button and
 * to item rows: four rows each with a container, an arrow and a label, plus a fifth label with no
 * row or arrow field. It also holds a bindable AppViewModel whose handling is left to the subclass
 * through setViewModel.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.dallatro.visualrecognition.vr.viewModel.AppViewModel;

/**
 * The fields are final and assigned only in the constructor, so a subclass must supply every view
 * at construction.
 */
public abstract class ActivitySettingBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivItemArrow1;

  @NonNull
  public final AppCompatImageView ivItemArrow2;

  @NonNull
  public final AppCompatImageView ivItemArrow3;

  @NonNull
  public final AppCompatImageView ivItemArrow4;

  @NonNull
  public final ConstraintLayout layoutItem1;

  @NonNull
  public final ConstraintLayout layoutItem2;

  @NonNull
  public final ConstraintLayout layoutItem3;

  @NonNull
  public final ConstraintLayout layoutItem4;

  @NonNull
  public final AppCompatTextView tvItemLabel1;

  @NonNull
  public final AppCompatTextView tvItemLabel2;

  @NonNull
  public final AppCompatTextView tvItemLabel3;

  @NonNull
  public final AppCompatTextView tvItemLabel4;

  /**
   * The only label without a matching layoutItem and ivItemArrow field.
   */
  @NonNull
  public final AppCompatTextView tvItemLabel5;

  @Bindable
  protected AppViewModel mViewModel;

  /**
   * Parameters run in field order: the back button, four arrows, four layouts and then five
   * labels. A subclass must pass them in that sequence, because same-typed neighbours can be
   * swapped without a compile error.
   */
  protected ActivitySettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView ivBack, AppCompatImageView ivItemArrow1, AppCompatImageView ivItemArrow2,
      AppCompatImageView ivItemArrow3, AppCompatImageView ivItemArrow4,
      ConstraintLayout layoutItem1, ConstraintLayout layoutItem2, ConstraintLayout layoutItem3,
      ConstraintLayout layoutItem4, AppCompatTextView tvItemLabel1, AppCompatTextView tvItemLabel2,
      AppCompatTextView tvItemLabel3, AppCompatTextView tvItemLabel4,
      AppCompatTextView tvItemLabel5) {
    // _localFieldCount is forwarded unchanged, and the constructor does no work beyond storing
    // references.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBack = ivBack;
    this.ivItemArrow1 = ivItemArrow1;
    this.ivItemArrow2 = ivItemArrow2;
    this.ivItemArrow3 = ivItemArrow3;
    this.ivItemArrow4 = ivItemArrow4;
    this.layoutItem1 = layoutItem1;
    this.layoutItem2 = layoutItem2;
    this.layoutItem3 = layoutItem3;
    this.layoutItem4 = layoutItem4;
    this.tvItemLabel1 = tvItemLabel1;
    this.tvItemLabel2 = tvItemLabel2;
    this.tvItemLabel3 = tvItemLabel3;
    this.tvItemLabel4 = tvItemLabel4;
    this.tvItemLabel5 = tvItemLabel5;
  }

  /**
   * Implemented by the subclass, which decides whether setting the model marks anything dirty or
   * requests a rebind.
   */
  public abstract void setViewModel(@Nullable AppViewModel viewModel);
}
