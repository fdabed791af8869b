/*
 * Holds a final reference to each view of the iris presentation layout, all set once by the
 * constructor, so code reaches them without looking them up by id. A subclass of this abstract
 * ViewDataBinding supplies the views, and each field is marked @NonNull.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the iris presentation: the two panel containers and the status row with its spinners.
 */
public abstract class PresentationIrisRecognitionBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout primaryContainer;

  @NonNull
  public final FrameLayout secondaryContainer;

  @NonNull
  public final ImageView imgTipsIcon2;

  @NonNull
  public final AppCompatImageView rotateViewOne;

  @NonNull
  public final AppCompatImageView rotateViewTwo;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView textViewStatus;

  @NonNull
  public final LinearLayout tvTipsLayout2;

  protected PresentationIrisRecognitionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout primaryContainer, FrameLayout secondaryContainer, ImageView imgTipsIcon2,
      AppCompatImageView rotateViewOne, AppCompatImageView rotateViewTwo,
      ConstraintLayout contentLayout, TextView textViewStatus, LinearLayout tvTipsLayout2) {
    // The superclass is set up first, then the eight views are stored in parameter order, so a new
    // view needs a field, a parameter and an assignment.
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryContainer = primaryContainer;
    this.secondaryContainer = secondaryContainer;
    this.imgTipsIcon2 = imgTipsIcon2;
    this.rotateViewOne = rotateViewOne;
    this.rotateViewTwo = rotateViewTwo;
    this.contentLayout = contentLayout;
    this.textViewStatus = textViewStatus;
    this.tvTipsLayout2 = tvTipsLayout2;
  }
}
