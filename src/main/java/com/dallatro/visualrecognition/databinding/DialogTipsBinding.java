/*
 * Exposes the tips dialog's content panel, text, close image and confirm control as final fields,
 * each set once by a subclass's constructor. The confirm control is typed as a FrameLayout rather
 * than a button, and the panel field receives the dialog's root view in the subclass.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the tips dialog: its panel, text, close and the confirm button with its word image.
 */
public abstract class DialogTipsBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout btnSure;

  @NonNull
  public final AppCompatImageView ivBtnText;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final ConstraintLayout layoutContent;

  @NonNull
  public final AppCompatTextView tvTips;

  /**
   * Forwards _localFieldCount to ViewDataBinding and stores the five view arguments unchanged.
   */
  protected DialogTipsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout btnSure, AppCompatImageView ivBtnText, AppCompatImageView ivClose,
      ConstraintLayout layoutContent, AppCompatTextView tvTips) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSure = btnSure;
    this.ivBtnText = ivBtnText;
    this.ivClose = ivClose;
    this.layoutContent = layoutContent;
    this.tvTips = tvTips;
  }
}
