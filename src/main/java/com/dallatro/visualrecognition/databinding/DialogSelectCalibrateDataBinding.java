/*
 * Holds the title and list views of the calibration data dialog as final fields that a subclass
 * fills once.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of the saved calibration data dialog: its title and the list.
 */
public abstract class DialogSelectCalibrateDataBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatTextView tvDialogTitle;

  /**
   * The view arguments go straight into the final fields, and _localFieldCount is handed to
   * ViewDataBinding.
   */
  protected DialogSelectCalibrateDataBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, AppCompatTextView tvDialogTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.tvDialogTitle = tvDialogTitle;
  }
}
