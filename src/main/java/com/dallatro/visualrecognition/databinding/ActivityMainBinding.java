/*
 * Abstract base for the main screen binding. It holds final references to five views, all stored
 * once by the constructor from arguments the subclass supplies, and unlike the other bases it has
 * no view model.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnOpen;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatTextView tvAppVersion;

  @NonNull
  public final AppCompatTextView tvDllVersion;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Arguments follow the field order above; three share the type AppCompatTextView, so a swapped
   * order would still compile.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnOpen, AppCompatImageView ivBack, AppCompatTextView tvAppVersion,
      AppCompatTextView tvDllVersion, AppCompatTextView tvTitle) {
    // The shown subclass passes 0 local fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnOpen = btnOpen;
    this.ivBack = ivBack;
    this.tvAppVersion = tvAppVersion;
    this.tvDllVersion = tvDllVersion;
    this.tvTitle = tvTitle;
  }
}
