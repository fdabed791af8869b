/*
 * Holds the large image dialog's image view in a final field set by a subclass's constructor.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

/**
 * The one image of the large image dialog.
 */
public abstract class DialogShowBigImageBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView photoView;

  /**
   * Passes _localFieldCount to ViewDataBinding and keeps photoView as given.
   */
  protected DialogShowBigImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView photoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.photoView = photoView;
  }
}
