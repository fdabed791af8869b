/*
 * Exposes the register name dialog's text field and its two buttons as final fields, set once by a
 * subclass's constructor.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the register name dialog: text field, clear and submit.
 */
public abstract class DialogRegisterInputBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnClear;

  @NonNull
  public final AppCompatButton btnSubmit;

  @NonNull
  public final AppCompatEditText etInput;

  /**
   * Forwards _localFieldCount to ViewDataBinding and stores each view argument as given; the
   * fields stay fixed for the binding's life.
   */
  protected DialogRegisterInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnClear, AppCompatButton btnSubmit, AppCompatEditText etInput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClear = btnClear;
    this.btnSubmit = btnSubmit;
    this.etInput = etInput;
  }
}
