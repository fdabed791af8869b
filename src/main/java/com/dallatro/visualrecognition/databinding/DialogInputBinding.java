/*
 * Holds the input dialog's four views as public final fields that a subclass fills once through
 * the constructor, so callers reach each view directly instead of looking it up by id.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the input dialog: title, text field, close and submit.
 */
public abstract class DialogInputBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnSubmit;

  @NonNull
  public final AppCompatEditText etInput;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Stores each view argument unchanged in its field and forwards _localFieldCount to
   * ViewDataBinding; the fields cannot be reassigned afterward.
   */
  protected DialogInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnSubmit, AppCompatEditText etInput, AppCompatImageView ivClose,
      AppCompatTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSubmit = btnSubmit;
    this.etInput = etInput;
    this.ivClose = ivClose;
    this.tvTitle = tvTitle;
  }
}
